/*
 * Exercises the floating YouTube player service, the fake lock screen that controls it, and the
 * local playback service the lock screen drives when no overlay runs. Each test loads a two-video
 * queue into App, starts OverlayServiceYoutube through a service controller, then drives it by
 * broadcasts, touches on its window and clicks on FakeLockScreen. It reads back the player
 * tracker's state, the window's layout params, the foreground notification, the History table and
 * the EventBus events that onEvent collects. Main-looper time only moves when idled, so every
 * action is followed by an idle.
 */
package com.ixvodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.huyanh.base.util.EventBusEvent;
import com.ixvodex.media.activity.FakeLockScreen;
import com.ixvodex.media.app.App;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.view.YoutubePlayerViewExt;
import com.musicplayer.mp3player.playermusic.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YoutubePlayerTest {
    /**
     * Every EventBusEvent posted while this test is registered, in order; assertions read the last
     * one.
     */
    private final List<EventBusEvent> events = new ArrayList<>();
    private App app;
    private ServiceController<OverlayServiceYoutube> overlay;
    private OverlayServiceYoutube service;
    private YoutubePlayerViewExt ext;
    private ActivityController<FakeLockScreen> screen;
    private FakeLockScreen activity;

    @Subscribe
    public void onEvent(EventBusEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        // Registered before any service starts so the very first state change is recorded.
        EventBus.getDefault().register(this);
        // Static references left by an earlier test would otherwise be picked up by the new
        // overlay or lock screen.
        OverlayServiceYoutube.overlayServiceYoutube = null;
        MusicUtils.INSTANCE.setSService(null);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Tears down whatever the test built so no service or screen carries over into the next
        // test.
        if (overlay != null) overlay.destroy();
        if (screen != null) screen.pause().stop().destroy();
    }

    /** Queues "First" (v1) and "Second" (v2) as the search server answers them, and starts the overlay. */
    private void startOverlay(Intent intent) {
        // Parses a two-item search answer and sets it as the queue, starting at position 0.
        app.setupYoutubeList(new Gson().fromJson("{\"items\":[{\"video_id\":\"v1\",\"name\":\"First\",\"time\":\"3:42\"},"
                + "{\"video_id\":\"v2\",\"name\":\"Second\",\"time\":\"4:15\"}]}", ResultYoutubeV3.class).getItems(), 0);
        // Any earlier overlay is destroyed first, so a restart within one test leaves a single
        // instance.
        if (overlay != null) overlay.destroy();
        // Delivers the intent with flags 0 and start id 1. In these tests a null intent starts
        // playback, and an ACTION_STOP_SERVICE intent stops the service.
        overlay = Robolectric.buildService(OverlayServiceYoutube.class, intent).create().startCommand(0, 1);
        service = overlay.get();
        ext = service.youtubePlayerViewExt;
        // Runs the posted player setup so the first video is already playing when the caller
        // checks.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PlayerState state() {
        return ext.getYouTubePlayerTracker().getState();
    }

    private WindowManager.LayoutParams window() {
        return (WindowManager.LayoutParams) ext.getLayoutParams();
    }

    private void assertNotification(String name, int playPauseIcon) {
        // Inflates the big layout of the notification the service last posted for foreground use.
        // It checks the track name, and checks the play/pause button by its drawable's resource
        // id.
        View view = shadowOf(service).getLastForegroundNotification().bigContentView.apply(app, new FrameLayout(app));
        assertEquals(name, ((TextView) view.findViewById(R.id.trackname)).getText().toString());
        assertEquals(playPauseIcon, shadowOf(((ImageView) view.findViewById(R.id.notification_btnPause)).getDrawable()).getCreatedFromResId());
    }

    private void assertStopped() {
        // A stop must end the service itself, clear the static instance and post the stop action
        // as the last event.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(OverlayServiceYoutube.overlayServiceYoutube);
        assertEquals("action_stop_youtube_player", events.get(events.size() - 1).getAction());
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a one-pointer event whose down time equals its event time, dispatches it through
        // the view's touch handling, then idles so any posted move takes effect.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(ext, MotionEvent.ACTION_DOWN, x0, y0);
        touch(ext, MotionEvent.ACTION_MOVE, x1, y1);
        touch(ext, MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void startPlaysCurrentItemWithHistoryAndNotification() {
        long start = SystemClock.uptimeMillis();
        startOverlay(null);
        // Starting the overlay adds three views to the window manager.
        assertEquals(3, ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews().size());
        assertEquals(PlayerState.PLAYING, state());
        // from 0 s: no further on than the time gone by
        assertTrue(ext.getYouTubePlayerTracker().getCurrentSecond() <= (SystemClock.uptimeMillis() - start) / 1000);
        // Playing the first item writes a History row holding its id, type 1 and the search item
        // as JSON.
        try (Cursor row = app.appDatabase.getOpenHelper().getReadableDatabase().query("SELECT videoId, type, json FROM History")) {
            assertTrue(row.moveToFirst());
            assertEquals("v1 1", row.getString(0) + " " + row.getInt(1));
            assertEquals("First", new Gson().fromJson(row.getString(2), ResultYoutubeV3.Search.class).getName());
        }
        assertNotification("First", R.drawable.ic_pause_white_48dp);
        assertEquals("action_youtube_player_state_change", events.get(events.size() - 1).getAction());
        assertEquals(PlayerState.PLAYING, events.get(events.size() - 1).getPlayerState());
    }

    @Test
    public void notificationButtonsStopActionAndLocalPlay() {
        startOverlay(null);
        // The notification's buttons broadcast this prefix followed by next, prev, playpause or
        // close.
        String button = "com.android.music.musicservicecommand.youtube";
        send(button + "next");
        send(button + "next");
        // Two nexts on a two-item queue leave position 1, so next does not wrap to the start here.
        assertEquals(1, app.getPositionCurrentYoutube());
        assertNotification("Second", R.drawable.ic_pause_white_48dp);
        send(button + "prev");
        send(button + "playpause");
        // After prev returns to First, playpause pauses it, and the notification swaps to the play
        // icon.
        assertNotification("First", R.drawable.ic_play_arrow_white_48dp);
        send(button + "playpause");
        assertEquals(PlayerState.PLAYING, state());
        send(button + "close");
        assertStopped();

        // A start intent carrying ACTION_STOP_SERVICE stops the service straight away.
        startOverlay(new Intent(OverlayServiceYoutube.ACTION_STOP_SERVICE));
        assertStopped();
        startOverlay(null);
        events.clear();
        // Local playback's play broadcast must stop the video overlay.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(MediaPlaybackService.Companion.getPLAY_ACTION()));
        idle();
        assertStopped();
        assertEquals(1, events.size()); // the destroyed services stop no more
    }

    @Test
    public void dragFullscreenAndScreenOff() {
        startOverlay(null);
        // Saved so the window can be checked to return to its size after full screen.
        int width = window().width, height = window().height;
        drag(100, 100, 150, 300);
        // A drag from (100, 100) to (150, 300) leaves the window at x 50, y 200.
        assertEquals(List.of(50, 200), List.of(window().x, window().y));
        // Full screen widens the window to MATCH_PARENT and keeps it not focusable. Leaving full
        // screen restores the earlier position and size.
        ext.getYouTubePlayerView().enterFullScreen();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window().width);
        assertTrue((window().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        ext.getYouTubePlayerView().exitFullScreen();
        assertEquals(List.of(50, 200, width, height), List.of(window().x, window().y, window().width, window().height));

        drag(100, 100, 100, 115); // under 24 px: the battery takes no drop
        assertNull(shadowOf(app).getNextStartedActivity());
        // A drag up by 190 px onto the battery opens FakeLockScreen with offScreenDialog false.
        drag(150, 300, 130, 110);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FakeLockScreen.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("offScreenDialog", true));

        // Screen off while playing pauses the video and opens the lock screen with its off-screen
        // dialog.
        send(Intent.ACTION_SCREEN_OFF);
        assertEquals(PlayerState.PAUSED, state());
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("offScreenDialog", false));
        send(Intent.ACTION_SCREEN_OFF); // paused: nothing opens
        assertNull(shadowOf(app).getNextStartedActivity());

        // A drag 360 px straight down ends the player.
        drag(100, 100, 100, 460);
        assertStopped();
    }

    private void open(boolean offScreenDialog) {
        // Any earlier screen is closed first so only one FakeLockScreen is alive.
        if (screen != null) screen.pause().stop().destroy();
        screen = Robolectric.buildActivity(FakeLockScreen.class, new Intent(app, FakeLockScreen.class).putExtra("offScreenDialog", offScreenDialog));
        activity = screen.setup().get();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void seek(int progress) {
        SeekBar seekBar = activity.findViewById(R.id.progressBar);
        seekBar.setProgress(progress);
        // setProgress does not call this callback, and the screen seeks on stop-tracking, so the
        // callback is called here by hand.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
    }

    private int playIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.imgPlay)).getDrawable()).getCreatedFromResId();
    }

    private void clickInDialog(String text, int flags) {
        ArrayList<View> found = new ArrayList<>();
        // The flags choose whether the match is on text or on content description. The first match
        // is clicked, and finding none throws.
        activity.findViewById(R.id.offScreenDialog).findViewsWithText(found, text, flags);
        found.get(0).performClick();
    }

    @Test
    public void lockScreenDrivesTheOverlay() {
        startOverlay(null);
        open(false);
        // The clock reads two digits, a colon and two digits. The date is a weekday name, a word,
        // a dash and a day number.
        assertTrue(text(R.id.fake_screen_tvTime).matches("\\d\\d:\\d\\d"));
        assertTrue(text(R.id.fake_screen_tvDate).matches("\\w+day, \\w+ - \\d+"));
        assertEquals("First", text(R.id.player_extend_fragment_tvTitle));
        assertEquals(R.drawable.ext_ic_media_pause, playIcon());
        // The lock screen sets the window's brightness to 0 when it opens.
        assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0);
        click(R.id.imgPlay);
        assertEquals(PlayerState.PAUSED, state());
        assertEquals(R.drawable.ext_ic_media_play, playIcon());
        click(R.id.imgNext);
        assertEquals("Second", text(R.id.player_extend_fragment_tvTitle));
        click(R.id.imgPrev);
        assertEquals(0, app.getPositionCurrentYoutube());
        seek(250);
        // Progress 250 out of 1000 on the 240 s video maps to 60 s, since 240 × 250 / 1000 = 60.
        assertEquals(60f, ext.getYouTubePlayerTracker().getCurrentSecond(), 0);
        service.stopService();
        // Stopping the overlay service also finishes the lock screen.
        assertTrue(activity.isFinishing());
    }

    /** The local service playing song position + 1 of songs 1..3, each 10 min long. */
    private MediaPlaybackService local(int position) {
        PlaybackServiceTest.songs(3);
        // 10 min long: the screen's endless animations move the clock on at each idle().
        for (int i = 1; i <= 3; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/song" + i + ".mp3"), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        // Set on MusicUtils so the lock screen sends its controls to this service.
        MediaPlaybackService local = Robolectric.buildService(MediaPlaybackService.class).create().get();
        MusicUtils.INSTANCE.setSService(local);
        // The position indexes ids 1, 2, 3, so 0 plays song 1 and 2 plays song 3.
        local.open(new long[]{1, 2, 3}, position);
        return local;
    }

    @Test
    public void lockScreenDrivesTheLocalServiceAndModes() {
        MediaPlaybackService local = local(0);
        open(false);
        assertEquals("Song 1", text(R.id.player_extend_fragment_tvTitle));
        click(R.id.imgNext);
        assertEquals("Song 2", text(R.id.player_extend_fragment_tvTitle));
        click(R.id.imgPrev);
        assertEquals(1, local.getAudioId());
        click(R.id.imgPlay);
        assertFalse(local.isPlaying());
        seek(500);
        // Progress 500 out of 1000 on a 600000 ms song is 300000 ms.
        assertEquals(300000, local.position());

        List<String> toasts = new ArrayList<>();
        // Two shuffle taps go on then off, and three repeat taps go through current, all and off.
        // Each tap announces the new mode in a toast.
        for (int id : new int[]{R.id.fake_lockscreen_controller_btnShuffle, R.id.fake_lockscreen_controller_btnShuffle,
                R.id.btnRepeat, R.id.btnRepeat, R.id.btnRepeat}) {
            click(id);
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        assertEquals(List.of("Shuffle on", "Shuffle off", "Repeat current", "Repeat all", "Repeat off"), toasts);
        // Both modes end at 0 in the shared Setting instance.
        assertEquals(0, Setting.getInstance(null).shuffleMode + Setting.getInstance(null).repeatMode);
        // One more shuffle tap turns shuffle on, and the value is written through to the settings
        // table.
        click(R.id.fake_lockscreen_controller_btnShuffle);
        assertEquals(1, app.appDatabase.settingDao().get().shuffleMode); // stored
    }

    @Test
    public void lockScreenModesPickTheSongAfterAnEnd() {
        MediaPlaybackService local = local(2);
        open(false);
        click(R.id.btnRepeat); // repeat current
        // One second before the end plus two seconds of looper time lets the song finish. With
        // repeat current, song 3 starts again.
        local.seek(599000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(3L, true), List.of(local.getAudioId(), local.isPlaying()));
        click(R.id.btnRepeat);
        click(R.id.btnRepeat); // repeat off
        // With repeat off and shuffle on, the end of the last song picks song 1 or 2 and keeps
        // playing rather than stopping.
        click(R.id.fake_lockscreen_controller_btnShuffle);
        local.seek(599000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(local.isPlaying());
        assertTrue(local.getAudioId() == 1 || local.getAudioId() == 2);
    }

    /** Lets the playing video reach its end (240 s). */
    private List<Object> endVideo() {
        // Seeking to 239 s and running one second of looper time reaches the 240 s end. The method
        // returns the queue position and the player state that follow.
        ext.seekTo(239);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return List.of(app.getPositionCurrentYoutube(), state());
    }

    @Test
    public void videoEndFollowsRepeatAndShuffle() {
        startOverlay(null);
        Setting setting = Setting.getInstance(app.appDatabase.settingDao());
        // Repeat mode 1 replays the same video from 0 s.
        setting.setRepeatMode(1);
        assertEquals(List.of(0, PlayerState.PLAYING), endVideo());
        assertEquals(0f, ext.getYouTubePlayerTracker().getCurrentSecond(), 0);
        setting.setRepeatMode(0);
        // With repeat mode 0 the end moves on to the next video, and the end of the last one
        // leaves the player ENDED at position 1.
        assertEquals(List.of(1, PlayerState.PLAYING), endVideo());
        assertEquals(List.of(1, PlayerState.ENDED), endVideo());
        ext.play();
        setting.setShuffleMode(1);
        // With shuffle on, the end of the last video picks position 0, the only other item.
        assertEquals(List.of(0, PlayerState.PLAYING), endVideo());
        setting.setShuffleMode(0);
        setting.setRepeatMode(2);
        // Repeat mode 2 loops the queue: the end of video 0 goes to 1, and the end of 1 goes back
        // to 0.
        endVideo();
        assertEquals(List.of(0, PlayerState.PLAYING), endVideo());
    }

    @Test
    public void lockScreenSlideAndDialog() {
        startOverlay(null);
        // Paused before the screen opens, so the dialog's OK is what resumes playback.
        ext.pause();
        open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offScreenDialog).getVisibility());
        clickInDialog("OK", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(View.GONE, activity.findViewById(R.id.offScreenDialog).getVisibility());
        assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0);
        assertEquals(PlayerState.PLAYING, state());

        View rlAll = activity.findViewById(R.id.fake_screen_rlAll);
        View rlMove = activity.findViewById(R.id.fake_screen_rlMove);
        // A 100 px drag up moves rlMove by -100. Releasing less than a third of the screen height
        // up springs it back within 500 ms and keeps the screen open.
        touch(rlAll, MotionEvent.ACTION_DOWN, 100, 400);
        touch(rlAll, MotionEvent.ACTION_MOVE, 100, 300);
        assertEquals(-100f, rlMove.getTranslationY(), 0);
        touch(rlAll, MotionEvent.ACTION_UP, 100, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, rlMove.getTranslationY(), 0);
        assertFalse(activity.isFinishing());
        touch(rlAll, MotionEvent.ACTION_DOWN, 100, 400);
        // A release more than a third of the screen height above the press finishes the lock
        // screen.
        touch(rlAll, MotionEvent.ACTION_UP, 100, 400 - app.heightPixels / 3f - 10);
        assertTrue(activity.isFinishing());

        open(true);
        // The dialog's close control is found by content description and finishes the screen.
        clickInDialog("Close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(activity.isFinishing());
    }
}
