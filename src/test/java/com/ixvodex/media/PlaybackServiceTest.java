/*
 * Tests that drive MediaPlaybackService directly, over a library kept in the static
 * DataHolderNew.listMusicById. songs() fills that library and gives ShadowMediaPlayer a 10-second
 * duration for each path. setUp creates the service and registers a local receiver for its play,
 * pause, next and previous actions. sent() idles the main looper before reading, and finishSong()
 * ends the current song by moving the looper past its duration.
 */
package com.ixvodex.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.room.Room;

import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.AppDatabase;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    /**
     * Broadcast actions received, in delivery order.
     */
    private final List<String> sent = new ArrayList<>();
    private MediaPlaybackService service;
    private App app;

    /** Songs 1..n at /music/songN.mp3, each 10 s long. */
    static void songs(int n) {
        // Clears first so the shared map holds only songs 1..n; other test classes call this too.
        DataHolderNew.listMusicById.clear();
        for (long id = 1; id <= n; id++) {
            String path = "/music/song" + id + ".mp3";
            DataHolderNew.listMusicById.put(id, new AudioData(id, "Song " + id, "Artist", path, 1000, null));
            // MediaInfo(10000, 0): each song lasts 10000 ms and prepares without delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
    }

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        songs(3);
        service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{MediaPlaybackService.Companion.getPLAY_ACTION(), MediaPlaybackService.Companion.getPAUSE_ACTION(),
                MediaPlaybackService.Companion.getNEXT_ACTION(), MediaPlaybackService.Companion.getPREVIOUS_ACTION()}) {
            filter.addAction(action);
        }
        // Local broadcasts are delivered through the main looper, so they reach this receiver only
        // after it is idled.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    /** The broadcasts sent so far, once LocalBroadcastManager has delivered them. */
    private List<String> sent() {
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    private void finishSong() {
        // 10500 ms runs half a second past the 10 s duration, so the completion fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
    }

    @Test
    public void playsMovesAndBroadcasts() throws Exception {
        // Position 1 of [1, 2, 3] starts song 2 and broadcasts play.
        service.open(new long[]{1, 2, 3}, 1);
        assertEquals(2, service.getAudioId());
        assertTrue(service.isPlaying());
        assertEquals(MediaPlaybackService.Companion.getPLAY_ACTION(), sent().get(sent.size() - 1));
        service.next();
        assertEquals(3, service.getAudioId());
        assertTrue(sent().contains(MediaPlaybackService.Companion.getNEXT_ACTION()));
        // Two previous calls from song 3 go back through 2 to 1.
        service.prev();
        service.prev();
        assertEquals(1, service.getAudioId());
        assertTrue(sent().contains(MediaPlaybackService.Companion.getPREVIOUS_ACTION()));
        service.seek(4000);
        // The seek completes only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4000, service.position());
        assertEquals(10000, service.duration());
        service.pause();
        assertFalse(service.isPlaying());
        assertEquals(MediaPlaybackService.Companion.getPAUSE_ACTION(), sent().get(sent.size() - 1));
        service.play();
        assertTrue(service.isPlaying());
    }

    @Test
    public void songEndFollowsRepeatMode() throws Exception {
        service.open(new long[]{1, 2, 3}, 1);
        // Repeat mode 1 replays the same song when it ends, so id 2 stays.
        service.setRepeatMode(1);
        finishSong();
        assertEquals(2, service.getAudioId());
        assertTrue(service.isPlaying());

        // Mode 2 wraps: the song at the last position (id 3) ends and playback goes back to id 1.
        service.setRepeatMode(2);
        service.setQueuePosition(2);
        finishSong();
        assertEquals(1, service.getAudioId());
        assertTrue(service.isPlaying());

        // Mode 0 advances from id 1 to id 2; from the last position the song ends, id 3 stays
        // current and playback stops.
        service.setRepeatMode(0);
        finishSong();
        assertEquals(2, service.getAudioId());
        service.setQueuePosition(2);
        finishSong();
        assertEquals(3, service.getAudioId());
        assertFalse(service.isPlaying());
    }

    @Test
    public void shuffleStaysWithinQueue() throws Exception {
        // Replaces the three songs from setUp with six, so only 4..6 are queued while 1..3 still
        // exist in the library.
        songs(6);
        service.open(new long[]{4, 5, 6}, 0);
        service.setShuffleMode(1);
        // Over 20 shuffled next calls, playback never leaves the queue and never stays on the same
        // song.
        for (int i = 0; i < 20; i++) {
            long before = service.getAudioId();
            service.next();
            assertTrue(service.getAudioId() >= 4 && service.getAudioId() <= 6);
            assertTrue(before != service.getAudioId());
        }
    }

    @Test
    public void queueEditsKeepThePlayingSong() throws Exception {
        service.open(new long[]{1, 2, 3}, 0);
        // Moving index 0 to 2 turns [1, 2, 3] into [2, 3, 1]; the playing song 1 moves with it to
        // position 2.
        service.moveQueueItem(0, 2);
        assertArrayEquals(new long[]{2, 3, 1}, service.getQueue());
        assertEquals(2, service.getQueuePosition());
        assertEquals(1, service.getAudioId());
        // Index 0 to 1 gives [3, 2, 1]; song 1 is untouched at position 2.
        service.moveQueueItem(0, 1);
        assertEquals(2, service.getQueuePosition());
        // Index 2 to 0 gives [1, 3, 2], so the playing song is now at position 0.
        service.moveQueueItem(2, 0);
        assertArrayEquals(new long[]{1, 3, 2}, service.getQueue());
        assertEquals(0, service.getQueuePosition());
        assertTrue(service.isPlaying());

        service.pause();
        // Replaces the queue with [3, 2] at position 1 (id 2) without starting playback, so the
        // paused state remains.
        service.enqueueNoAction(new long[]{3, 2}, 1);
        assertArrayEquals(new long[]{3, 2}, service.getQueue());
        assertEquals(2, service.getAudioId());
        assertFalse(service.isPlaying());
    }

    @Test
    public void unpluggedHeadphonesPauseOnlyWhenSet() throws Exception {
        Setting setting = Setting.getInstance(app.appDatabase.settingDao());
        service.open(new long[]{1, 2}, 0);
        // With the default setting, a noisy-audio broadcast leaves playback running.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        setting.setPausePauseWhenHeadsetPlugOut(true);
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isPlaying());
    }

    @Test
    public void settingChangeIsReadBackAfterFreshLoad() {
        // The first change goes through the DAO; the second uses getInstance(null), relying on the
        // instance the first call created.
        Setting.getInstance(app.appDatabase.settingDao()).setRepeatMode(2);
        Setting.getInstance(null).setAlwaysScreenOn(true);
        // A new Room database on the same "music.db" name reads both changes back from storage.
        AppDatabase fresh = Room.databaseBuilder(app, AppDatabase.class, "music.db").allowMainThreadQueries().build();
        Setting loaded = Setting.getInstance(fresh.settingDao());
        assertEquals(2, loaded.repeatMode);
        assertTrue(loaded.alwaysScreenOn);
        // Closes the extra database opened on the same file.
        fresh.close();
    }
}
