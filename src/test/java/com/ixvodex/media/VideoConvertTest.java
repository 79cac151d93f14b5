/*
 * Tests choosing a video and extracting its audio track into an m4a file. MediaStore queries are
 * answered by MediaProvider, whose static rows these tests fill by hand. The video list and search
 * finish off the main thread, so waitFor alternates short sleeps with main-looper idles until a
 * condition holds. Tracks come from Robolectric's media extractor shadow. The Scan shadow adds the
 * written file as a song row before reporting completion, which lets the converted folder appear
 * in DataHolderNew.
 */
package com.ixvodex.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.MainScreenTest.MediaProvider;
import com.ixvodex.media.activity.SelectVideoConvert;
import com.ixvodex.media.activity.VideoConverter;
import com.ixvodex.media.entity.VideoItem;
import com.ixvodex.media.setting.DataHolderNew;
import com.musicplayer.mp3player.playermusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoConvertTest.Scan.class)
public class VideoConvertTest {
    /** MediaStore's scan: indexes the file as a song, then says it is done. */
    @Implements(MediaScannerConnection.class)
    public static class Scan {
        /**
         * Adds one row for the first path only, carrying id 9, the path and the file's size on
         * disk at that moment. It then calls the listener directly on the calling thread with a
         * null uri. The types and any further paths are ignored.
         */
        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener l) {
            MediaProvider.rows.add(new Object[]{9L, "clip", "", paths[0], new File(paths[0]).length(), 1});
            l.onScanCompleted(paths[0], null);
        }
    }

    /**
     * The expected output folder, AudioConverted under the public Music directory. Each output
     * file is named after the video with .m4a.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "AudioConverted");

    /**
     * MediaProvider's rows are static and shared by every test, so they are emptied and the
     * provider is registered again before each one. listMusicByFolder is reset so that a folder
     * left by an earlier test cannot satisfy a later wait.
     */
    @Before
    public void clear() {
        MediaProvider.rows.clear();
        MediaProvider.videos.clear();
        DataHolderNew.listMusicByFolder = new TreeMap<>();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Tries at most 300 rounds of 10 ms, about 3 s, then returns even if the condition never held;
     * the caller's assertion then fails. Each idle delivers results that background work posted to
     * the main thread.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A RecyclerView in this test is not laid out by a window, so it is measured and laid out in a
     * 1000 by 5000 box to bind its rows. Only rows that fit are read.
     */
    private static List<String> names(RecyclerView rcView) {
        rcView.measure(0, 0);
        rcView.layout(0, 0, 1000, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rcView.getChildCount(); i++) {
            names.add(((TextView) rcView.getChildAt(i).findViewById(R.id.item_video_tvName)).getText().toString());
        }
        return names;
    }

    private static VideoItem video(String name, String path) {
        // The id is the row count before adding, so ids run 0, 1, 2. The provider row repeats the
        // item's fields in the same order.
        VideoItem item = new VideoItem(MediaProvider.videos.size(), path, null, null, name, 61000, 1000);
        MediaProvider.videos.add(new Object[]{MediaProvider.videos.size(), path, null, null, name, 61000, 1000});
        return item;
    }

    @Test
    public void listsSortedSearchesAndOpensConverter() throws Exception {
        // Rows go in unsorted and one name is accented. The list must come out sorted by name,
        // with été after cars.
        video("cars.mp4", "/sdcard/Movies/cars.mp4");
        video("été.mp4", "/sdcard/Movies/ete.mp4");
        video("beach.mp4", "/sdcard/Movies/beach.mp4");
        SelectVideoConvert activity = Robolectric.buildActivity(SelectVideoConvert.class).setup().get();
        View pb = activity.findViewById(R.id.activity_video_pb);
        waitFor(() -> pb.getVisibility() == View.GONE);
        RecyclerView rcView = activity.findViewById(R.id.activity_video_rcView);
        assertEquals(List.of("beach.mp4", "cars.mp4", "été.mp4"), names(rcView));
        assertEquals(View.GONE, activity.findViewById(R.id.activity_video_tvNoData).getVisibility());

        View ivSearch = activity.findViewById(R.id.activity_select_video_converter_actionbar_ivSearch);
        ivSearch.performClick();
        ((EditText) activity.findViewById(R.id.activity_select_video_converter_actionbar_etSearch)).setText("ETE");
        // Typing ETE must find été, so the search ignores both case and accents.
        waitFor(() -> rcView.getAdapter().getItemCount() == 1);
        assertEquals(List.of("été.mp4"), names(rcView));
        // A second tap on the search icon closes the search and brings back all three videos.
        ivSearch.performClick();
        waitFor(() -> rcView.getAdapter().getItemCount() == 3);
        assertEquals(3, names(rcView).size());

        // Child 1 is cars.mp4 in the sorted list. Its VideoItem reaches the converter as the
        // serializable videoItem extra.
        rcView.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoConverter.class.getName(), started.getComponent().getClassName());
        assertEquals("cars.mp4", ((VideoItem) started.getSerializableExtra("videoItem")).getDisplayName());
    }

    @Test
    public void searchTypedDuringTheLoadFiltersTheLoadedList() throws Exception {
        video("cars.mp4", "/sdcard/Movies/cars.mp4");
        video("beach.mp4", "/sdcard/Movies/beach.mp4");
        SelectVideoConvert activity = Robolectric.buildActivity(SelectVideoConvert.class).setup().get();
        // Search is opened and text typed before the load has finished. The filter must still
        // apply once the list arrives.
        activity.findViewById(R.id.activity_select_video_converter_actionbar_ivSearch).performClick();
        ((EditText) activity.findViewById(R.id.activity_select_video_converter_actionbar_etSearch)).setText("car");
        View pb = activity.findViewById(R.id.activity_video_pb);
        waitFor(() -> pb.getVisibility() == View.GONE);
        RecyclerView rcView = activity.findViewById(R.id.activity_video_rcView);
        waitFor(() -> rcView.getAdapter().getItemCount() == 1);
        assertEquals(List.of("cars.mp4"), names(rcView));
    }

    @Test
    public void noVideosShowsNoData() throws Exception {
        SelectVideoConvert activity = Robolectric.buildActivity(SelectVideoConvert.class).setup().get();
        View tvNoData = activity.findViewById(R.id.activity_video_tvNoData);
        waitFor(() -> tvNoData.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tvNoData.getVisibility());
    }

    /**
     * Builds the converter for the item and waits for its progress bar to disappear, which marks
     * the end of conversion whether it succeeded or failed.
     */
    private VideoConverter convert(VideoItem item) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoConverter.class).putExtra("videoItem", item);
        VideoConverter activity = Robolectric.buildActivity(VideoConverter.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.activity_video_converter_pb).getVisibility() == View.GONE);
        return activity;
    }

    private static String status(VideoConverter activity) {
        return ((TextView) activity.findViewById(R.id.activity_video_converter_tvStatus)).getText().toString();
    }

    @Test
    public void writesAudioTrackAndConvertedFolderListsIt() throws Exception {
        VideoItem item = video("clip.mp4", "/sdcard/Movies/clip.mp4");
        // The extractor shadow serves tracks keyed by the video's path. The video and audio tracks
        // get different bytes so the output can be traced to the audio track alone.
        DataSource source = DataSource.toDataSource(item.getData());
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[]{1, 2, 3});
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[]{4, 5, 6, 7});
        VideoConverter activity = convert(item);
        File out = new File(folder, "clip.m4a");
        assertEquals(activity.getString(R.string.video_converter_done, out.getAbsolutePath()), status(activity));
        // The file must hold exactly the audio track's bytes, which shows the video track was left
        // out.
        assertArrayEquals(new byte[]{4, 5, 6, 7}, Files.readAllBytes(out.toPath()));
        // The scan callback adds the file to the folder list, which finishes asynchronously, hence
        // the wait.
        waitFor(() -> DataHolderNew.listMusicByFolder.containsKey(folder.getAbsolutePath()));
        assertEquals(out.getAbsolutePath(), DataHolderNew.listMusicByFolder.get(folder.getAbsolutePath()).get(0).getData());
    }

    @Test
    public void videoWithoutAudioFailsAndWritesNothing() throws Exception {
        VideoItem item = video("mute.mp4", "/sdcard/Movies/mute.mp4");
        // With only a video track, the converter must report no audio and leave no file behind.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(item.getData()), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[]{1});
        VideoConverter activity = convert(item);
        assertEquals(activity.getString(R.string.video_converter_no_audio), status(activity));
        assertFalse(new File(folder, "mute.m4a").exists());
    }
}
