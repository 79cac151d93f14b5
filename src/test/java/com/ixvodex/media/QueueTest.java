/*
 * Robolectric tests for the queue screens (local and YouTube), the main screen's queue button and
 * drive mode. local() builds a four-song library, starts a MediaPlaybackService on Song 3 and
 * installs it in MusicUtils; youtube() loads three items into App and starts
 * OverlayServiceYoutube. open() then builds the activity under test, and helpers read each row's
 * title, playing mark and check icon into one string, drag rows with synthetic touches and save
 * the queue through its dialog. The static overlay instance is cleared before each test and the
 * overlay service destroyed after it, so one test's YouTube state cannot reach the next.
 */
package com.ixvodex.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixvodex.media.activity.DriveModeActivity;
import com.ixvodex.media.activity.PlayingListActicity;
import com.ixvodex.media.activity.PlayingListYoutubeActicity;
import com.ixvodex.media.app.App;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.musicplayer.mp3player.playermusic.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QueueTest {
    private App app;
    private Activity activity;
    /**
     * Kept so tearDown can destroy the overlay that youtube() started; null in tests that never
     * call it.
     */
    private ServiceController<OverlayServiceYoutube> overlay;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        // The static reference is cleared so a service from an earlier test is not treated as
        // running.
        OverlayServiceYoutube.overlayServiceYoutube = null;
    }

    @After
    public void tearDown() {
        if (overlay != null) overlay.destroy();
    }

    /** The service playing Song 3 of songs 1..4. */
    private MediaPlaybackService local() {
        PlaybackServiceTest.songs(4);
        // The sorted library list is built from the map's values in the map's order; one test then
        // removes a song from it.
        DataHolderNew.listMusicAllSorted = new ArrayList<>(DataHolderNew.listMusicById.values());
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        MusicUtils.INSTANCE.setSService(service);
        // Set to true before opening local songs, so the assertion below shows that open() clears
        // it.
        app.youtubeLast = true;
        service.open(new long[]{1, 2, 3, 4}, 2);
        assertFalse(app.youtubeLast);
        return service;
    }

    /** The overlay playing First of First, Second, Third. */
    private void youtube() {
        // Three items with ids v1..v3 and names First, Second, Third, starting at index 0.
        app.setupYoutubeList(new Gson().fromJson("{\"items\":[{\"video_id\":\"v1\",\"name\":\"First\"},"
                + "{\"video_id\":\"v2\",\"name\":\"Second\"},{\"video_id\":\"v3\",\"name\":\"Third\"}]}", ResultYoutubeV3.class).getItems(), 0);
        // startCommand(0, 1) delivers a start with no flags and start id 1.
        overlay = Robolectric.buildService(OverlayServiceYoutube.class).create().startCommand(0, 1);
        idle();
    }

    /**
     * Shared by all helpers below: they read views from the last opened activity.
     */
    private void open(Class<? extends Activity> type) {
        activity = Robolectric.buildActivity(type).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String started() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Compares the resource id the drawable was created from, so only drawables loaded from
     * resources can match.
     */
    private int icon(int id) {
        return icon(activity.findViewById(id));
    }

    private static int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Taps the row (id 0) or its view. */
    private void tap(int position, int id) {
        View row = row(position);
        (id == 0 ? row : row.findViewById(id)).performClick();
        idle();
    }

    /** HomeBottomBarCenter's icon (0) and progress bar (1). */
    private View center(int child) {
        // Drive mode's play view is a group: child 0 is the icon, child 1 the progress bar.
        return ((ViewGroup) activity.findViewById(R.id.activity_drive_mode_ivPlay)).getChildAt(child);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.activity_playing_list_rcView);
    }

    private View row(int position) {
        // Finds the laid-out row for that adapter position; with these short lists every row is
        // laid out.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each row's title, then " >" (playing) or " =" (paused) on the marked row and " x" when checked. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            View mark = row(i).findViewById(R.id.item_playing_list_ivPlaying);
            // A hidden mark adds nothing; a mark showing ext_ic_media_play adds " >", any other
            // mark icon " =".
            rows.add(((TextView) row(i).findViewById(R.id.item_playing_list_tvTitle)).getText()
                    + (mark.getVisibility() != View.VISIBLE ? "" : icon(mark) == R.drawable.ext_ic_media_play ? " >" : " =")
                    + (icon(row(i).findViewById(R.id.item_playing_list_ivSelect)) == R.drawable.playing_list_ic_selected ? " x" : ""));
        }
        return rows;
    }

    /** Drags the row by its handle one and a half rows down. */
    private void dragDown(int position) {
        View row = row(position), handle = row.findViewById(R.id.item_playing_list_ivDrag);
        // Starts 5 px inside the handle, in the coordinates of the list that holds the row.
        float x = row.getLeft() + handle.getLeft() + 5, y = row.getTop() + handle.getTop() + 5;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], x, y + (i == 0 ? 0 : row.getHeight() * 1.5f), 0));
        }
        idle();
    }

    /**
     * Checks each row by its select icon, then presses delete once for all of them.
     */
    private void selectAndDelete(int... positions) {
        for (int position : positions) {
            tap(position, R.id.item_playing_list_ivSelect);
        }
        click(R.id.activity_playing_list_actionbar_tvDelete);
    }

    /** Saves the queue under that name, after an empty name was refused; the new playlist. */
    private Playlist saveAs(String name) {
        // The first Done with an empty name must show a toast and leave the dialog open; the
        // second, with the name, closes it.
        click(R.id.activity_playing_list_actionbar_tvPlaylist);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.view_dialog_add_tvDone).performClick();
        assertEquals(activity.getString(R.string.play_list_add_et_null), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.view_dialog_add_etName)).setText(name);
        dialog.findViewById(R.id.view_dialog_add_tvDone).performClick();
        assertFalse(dialog.isShowing());
        List<Playlist> all = app.appDatabase.playlistDao().getAll();
        // Returns the last playlist from getAll(), the one this save just added.
        return all.get(all.size() - 1);
    }

    @Test
    public void localQueue() {
        MediaPlaybackService service = local();
        open(PlayingListActicity.class);
        assertEquals("Playing queue (4)", text(R.id.activity_playing_list_actionbar_tvTitle));
        // Song 3 carries the mark because local() opens the queue at position 2.
        assertEquals(List.of("Song 1", "Song 2", "Song 3 >", "Song 4"), rows());
        // Tapping the first row plays Song 1; dragging it down swaps it with Song 2, giving [2, 1,
        // 3, 4].
        tap(0, 0);
        assertEquals(1, service.getAudioId());
        dragDown(0);
        assertArrayEquals(new long[]{2, 1, 3, 4}, service.getQueue());
        assertEquals(List.of("Song 2", "Song 1 >", "Song 3", "Song 4"), rows());

        // Checking any row switches the title to "Uncheck all"; the left menu then checks every
        // row and a title tap unchecks them all.
        tap(2, R.id.item_playing_list_ivSelect);
        assertEquals("Uncheck all", text(R.id.activity_playing_list_actionbar_tvTitle));
        click(R.id.activity_playing_list_actionbar_ivMenuLeft);
        assertEquals(List.of("Song 2 x", "Song 1 > x", "Song 3 x", "Song 4 x"), rows());
        click(R.id.activity_playing_list_actionbar_tvTitle);
        assertEquals(List.of("Song 2", "Song 1 >", "Song 3", "Song 4"), rows());
        // Deleting rows 0 and 2 (Song 2 and Song 3) leaves [1, 4] with the playing Song 1 at
        // position 0.
        selectAndDelete(0, 2);
        assertArrayEquals(new long[]{1, 4}, service.getQueue());
        assertEquals(0, service.getQueuePosition());
        assertEquals("Playing queue (2)", text(R.id.activity_playing_list_actionbar_tvTitle));
        // Saved ids are joined with "¥¥": songs 1 and 4 become "1¥¥4".
        assertEquals("1¥¥4", saveAs("Road").ids);

        // Pausing shows the play drawable on the controller and turns the row mark into " =".
        click(R.id.activity_playing_list_controller_ivPlay);
        assertEquals(R.drawable.ext_ic_media_play, icon(R.id.activity_playing_list_controller_ivPlay));
        assertEquals(List.of("Song 1 =", "Song 4"), rows());
        click(R.id.activity_playing_list_controller_ivNext);
        assertEquals(List.of("Song 1", "Song 4 >"), rows());
        click(R.id.activity_playing_list_controller_ivPrev);
        assertEquals(List.of("Song 1 >", "Song 4"), rows());

        // From the default modes, one shuffle click gives 1 and two repeat clicks give 2.
        click(R.id.activity_playing_list_controller_ivShuffle);
        click(R.id.activity_playing_list_controller_ivRepeat);
        click(R.id.activity_playing_list_controller_ivRepeat);
        assertEquals(List.of(1, 2), List.of(Setting.getInstance(null).shuffleMode, Setting.getInstance(null).repeatMode));
    }

    @Test
    public void localQueueMarkFollowsTheSongEnd() {
        local();
        open(PlayingListActicity.class);
        // 10500 ms ends the 10 s Song 3, and the mark moves to Song 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals(List.of("Song 1", "Song 2", "Song 3", "Song 4 >"), rows());
    }

    @Test
    public void deletingThePlayingRowPlaysOnThenNextPlaysTheFirstLeft() {
        MediaPlaybackService service = local();
        open(PlayingListActicity.class);
        // Deleting rows 1 and 2 removes the playing Song 3: its id reads -1 while playback
        // continues, and next plays the first song left, Song 1.
        selectAndDelete(1, 2);
        assertEquals(-1, service.getAudioId());
        assertTrue(service.isPlaying());
        assertEquals(List.of("Song 1", "Song 4"), rows());
        click(R.id.activity_playing_list_controller_ivNext);
        assertEquals(1, service.getAudioId());
    }

    @Test
    public void deletingWithSongsMissingFromTheLibraryKeepsThePlayingSong() {
        MediaPlaybackService service = local();
        // Song 1 stays queued but is dropped from the library list before the screen opens.
        DataHolderNew.listMusicAllSorted.remove(DataHolderNew.listMusicById.get(1L));
        open(PlayingListActicity.class);
        selectAndDelete(0);
        // Row 0 is therefore Song 2; after deleting it the queue keeps only songs 3 and 4, and
        // Song 3 stays current.
        assertArrayEquals(new long[]{3, 4}, service.getQueue());
        assertEquals(3, service.getAudioId());
    }

    @Test
    public void modesWithoutTheServiceAreStored() {
        // With no service, the mode buttons still store their values: one click each gives shuffle
        // 1 and repeat 1.
        MusicUtils.INSTANCE.setSService(null);
        open(PlayingListActicity.class);
        click(R.id.activity_playing_list_controller_ivShuffle);
        click(R.id.activity_playing_list_controller_ivRepeat);
        assertEquals(List.of(1, 1), List.of(Setting.getInstance(null).shuffleMode, Setting.getInstance(null).repeatMode));
    }

    @Test
    public void youtubeQueueAndMainButton() throws Exception {
        // The main screen's queue button opens the local queue until the YouTube overlay runs,
        // then the YouTube queue.
        activity = MainScreenTest.startMain();
        click(R.id.activity_main_tvQueue);
        assertEquals(PlayingListActicity.class.getName(), started());
        youtube();
        click(R.id.activity_main_tvQueue);
        assertEquals(PlayingListYoutubeActicity.class.getName(), started());

        open(PlayingListYoutubeActicity.class);
        assertEquals("Playing queue (3)", text(R.id.activity_playing_list_actionbar_tvTitle));
        assertEquals(List.of("First >", "Second", "Third"), rows());
        // Cleared so the next started service is the one the row tap starts.
        shadowOf(app).clearStartedServices();
        tap(1, 0);
        assertEquals(OverlayServiceYoutube.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The tapped item Second is current, so pausing marks its row " =".
        click(R.id.activity_playing_list_controller_ivPlay);
        assertEquals(List.of("First", "Second =", "Third"), rows());
        assertEquals(R.drawable.ext_ic_media_play, icon(R.id.activity_playing_list_controller_ivPlay));
        // Dragging Second down gives First, Third, Second, and the current index follows it to 2.
        dragDown(1);
        assertEquals(List.of("First", "Third", "Second ="), rows());
        assertEquals(2, app.getPositionCurrentYoutube());
        // Deleting First leaves Third at index 0 while Second stays the current item.
        selectAndDelete(0);
        assertEquals("Third Second", app.getYoutubeList().get(0).getName() + " " + app.getCurrentYoutubeItem().getName());
        Playlist saved = saveAs("Videos");
        assertTrue(saved.youtubePlaylist);
        // The YouTube playlist stores one entry per item, v3 before v2, joined with "¥¥".
        assertTrue(saved.ids.matches(".*\"v3\".*¥¥.*\"v2\".*"));
        // Previous from Second (index 1) plays Third at index 0.
        click(R.id.activity_playing_list_controller_ivPrev);
        assertEquals(List.of("Third >", "Second"), rows());

        // Once the overlay stops, opening the YouTube queue finishes the activity at once.
        overlay.get().stopService();
        open(PlayingListYoutubeActicity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void driveModeLocal() {
        MediaPlaybackService service = local();
        open(DriveModeActivity.class);
        assertEquals("Song 3 Artist", text(R.id.activity_drive_mode_tvTitle) + " " + text(R.id.activity_drive_mode_tvArtist));
        // The favorite button toggles song 3 in the favorites string: "3", then "".
        click(R.id.activity_drive_mode_ivFavorite);
        assertEquals("3", app.appDatabase.playlistDao().getListFavorite());
        assertEquals(R.drawable.drive_mode_favorite_selected, icon(R.id.activity_drive_mode_ivFavorite));
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        click(R.id.activity_drive_mode_ivFavorite);
        assertEquals("", app.appDatabase.playlistDao().getListFavorite());
        // One repeat click sets mode 1 and shows the repeat-one icon.
        click(R.id.activity_drive_mode_ivRepeat);
        assertEquals(1, Setting.getInstance(null).repeatMode);
        assertEquals(R.drawable.drive_mode_repeate_one, icon(R.id.activity_drive_mode_ivRepeat));

        click(R.id.activity_drive_mode_ivNext);
        assertEquals("Song 4", text(R.id.activity_drive_mode_tvTitle));
        click(R.id.activity_drive_mode_ivPrev);
        assertEquals("Song 3", text(R.id.activity_drive_mode_tvTitle));
        // After 3 s the progress bar's maximum is the 10000 ms duration and its value is within
        // 1000 ms of the service position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ProgressBar progress = (ProgressBar) center(1);
        assertEquals(10000, progress.getMax());
        assertEquals(service.position(), progress.getProgress(), 1000);
        // The center button pauses and its icon switches to the play drawable.
        click(R.id.activity_drive_mode_ivPlay);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.drive_mode_ic_play, icon(center(0)));
    }

    @Test
    public void driveModeYoutube() {
        youtube();
        open(DriveModeActivity.class);
        assertEquals("First", text(R.id.activity_drive_mode_tvTitle));
        // YouTube favorites are stored through Playlist, not in the local favorites string, which
        // stays empty.
        click(R.id.activity_drive_mode_ivFavorite);
        assertTrue(Playlist.checkYoutubeFavorite(app, app.getCurrentYoutubeItem()));
        assertEquals("", app.appDatabase.playlistDao().getListFavorite());
        assertEquals(R.drawable.drive_mode_favorite_selected, icon(R.id.activity_drive_mode_ivFavorite));
        click(R.id.activity_drive_mode_ivFavorite);
        assertFalse(Playlist.checkYoutubeFavorite(app, app.getCurrentYoutubeItem()));
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());

        // Next and previous move through the YouTube list: First, Second, then First again.
        click(R.id.activity_drive_mode_ivNext);
        assertEquals("Second", text(R.id.activity_drive_mode_tvTitle));
        click(R.id.activity_drive_mode_ivPrev);
        assertEquals("First", text(R.id.activity_drive_mode_tvTitle));
        click(R.id.activity_drive_mode_ivPlay);
        assertEquals(R.drawable.drive_mode_ic_play, icon(center(0)));
    }
}
