/*
 * Robolectric tests for the main screen, run over a fake media table instead of the device's.
 * MediaProvider is registered under MediaStore's authority and answers audio and video queries
 * from two static lists. song() fills the audio list and tells ShadowMediaPlayer the path is a
 * 60-second file. startMain() grants storage permission, binds a created MediaPlaybackService and
 * launches MainActivityNew, then waits until its list has an adapter. The tests read the laid-out
 * rows through texts() and tap them; because the lists are static, clear() empties the audio rows
 * before each test.
 */
package com.ixvodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.musicplayer.mp3player.playermusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** MediaStore's audio and video tables, as the host would give them. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Audio rows in the audio cursor's fixed column order: id, title, artist, path, size,
         * album id.
         */
        static final List<Object[]> rows = new ArrayList<>();
        /** Video rows in SelectVideoConvert's projection order (name at 4); sorted by name when asked. */
        static final List<Object[]> videos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Video URIs are checked first and get a copy of videos, so sorting never changes the
            // stored order. The copy is sorted by the name at index 4 only when sort is exactly
            // DISPLAY_NAME + " ASC"; any other sort returns the rows as stored.
            if (uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
                List<Object[]> sorted = new ArrayList<>(videos);
                if ((MediaStore.Video.Media.DISPLAY_NAME + " ASC").equals(sort)) {
                    sorted.sort((a, b) -> ((String) a[4]).compareTo((String) b[4]));
                }
                // The columns come from the caller's projection, so each stored video row must
                // match its length and order.
                MatrixCursor videoCursor = new MatrixCursor(projection);
                sorted.forEach(videoCursor::addRow);
                return videoCursor;
            }
            // The audio cursor ignores projection, selection, args and sort, and always has these
            // six columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID});
            // Only URIs under the external audio table get the rows; any other URI returns this
            // cursor empty.
            if (uri.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
                for (Object[] row : rows) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Adds a song to MediaStore and to the media player's known files. */
    static void song(long id, String title, String artist, String path, long size) {
        // Album id is always 1 for every song added here.
        MediaProvider.rows.add(new Object[]{id, title, artist, path, size, 1});
        // MediaInfo(60000, 0) is a 60000 ms duration with no preparation delay, so a song only
        // ends if the looper is advanced a full minute.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Starts the main screen with the storage permission granted and the service bound, songs loaded. */
    static MainActivityNew startMain() throws InterruptedException {
        App app = (App) RuntimeEnvironment.getApplication();
        // The provider is registered before the activity is built, so the activity's first queries
        // already reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Binding to the service's component returns this instance's binder, so the activity talks
        // to the same service the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class), service.onBind(null));
        MainActivityNew activity = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        RecyclerView rcView = activity.findViewById(R.id.activity_main_rcView);
        // Polls up to 200 times, 10 ms apart (about 2 s), idling the main looper so posted loading
        // results land; it stops as soon as the adapter is set and does not fail if it never is.
        for (int i = 0; i < 200 && rcView.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric does not lay out views by itself; measuring with 0 (unspecified) and a 1000
        // by 5000 layout creates the child rows that texts() reads.
        rcView.measure(0, 0);
        rcView.layout(0, 0, 1000, 5000);
        return activity;
    }

    @Before
    public void clear() {
        MediaProvider.rows.clear();
    }

    /**
     * Returns the texts in child order, skipping children without that view (such as headers
     * without song fields) and empty texts.
     */
    private static List<String> texts(RecyclerView rcView, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rcView.getChildCount(); i++) {
            TextView tv = rcView.getChildAt(i).findViewById(id);
            if (tv != null && tv.getText().length() > 0) {
                texts.add(tv.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void listsSongsByFolderAndTapPlays() throws Exception {
        song(1, "Beta", "Ann", "/sdcard/Music/Rock/beta.mp3", 3145728);
        song(2, "Alpha", "Bob", "/sdcard/Music/Rock/alpha.mp3", 2048);
        song(3, "Gamma", "Cid", "/sdcard/Download/gamma.flac", 100);
        MainActivityNew activity = startMain();
        RecyclerView rcView = activity.findViewById(R.id.activity_main_rcView);
        // Folder headers come out sorted, and each folder's songs follow its header sorted by
        // title: Gamma under Download, then Alpha and Beta under Rock.
        assertEquals(List.of("Download", "Rock"), texts(rcView, R.id.headerText));
        assertEquals(List.of("Gamma", "Alpha", "Beta"), texts(rcView, R.id.fileName));
        // The fileSize view shows the artist here, not the size.
        assertEquals(List.of("Cid", "Bob", "Ann"), texts(rcView, R.id.fileSize));
        // Size plus upper-cased extension: 100 bytes is "100 B", 2048 / 1024 is "2.0 KB", 3145728
        // / 1048576 is "3.0 MB".
        assertEquals(List.of("100 B/FLAC", "2.0 KB/MP3", "3.0 MB/MP3"), texts(rcView, R.id.fileType));

        // Finds the row whose title is Beta; it stays null if none matches, and the click below
        // then throws.
        View beta = null;
        for (int i = 0; i < rcView.getChildCount(); i++) {
            TextView name = rcView.getChildAt(i).findViewById(R.id.fileName);
            if (name != null && name.getText().toString().equals("Beta")) {
                beta = rcView.getChildAt(i);
            }
        }
        beta.performClick();
        // Beta was added with id 1; position 1 is its index in the queue that the tap builds.
        assertEquals(1, MusicUtils.INSTANCE.getSService().getAudioId());
        assertTrue(MusicUtils.INSTANCE.getSService().isPlaying());
        assertEquals(1, MusicUtils.INSTANCE.getSService().getQueuePosition());

        // The row's option button opens a list dialog whose first item is the favorites playlist;
        // picking it stores Beta's id as the string "1".
        beta.findViewById(R.id.btnFileOption).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = ((AlertDialog) dialog).getListView();
        assertEquals(activity.getString(R.string.playlist_name_favorite), list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        assertEquals("1", ((App) activity.getApplication()).appDatabase.playlistDao().getListFavorite());
    }

    @Test
    public void emptyLibraryShowsEmptyList() throws Exception {
        MainActivityNew activity = startMain();
        RecyclerView rcView = activity.findViewById(R.id.activity_main_rcView);
        // With no rows from the provider there are no folder headers either, so the adapter is
        // empty.
        assertEquals(0, rcView.getAdapter().getItemCount());
    }
}
