/*
 * Wraps the YouTube player view in a frame and keeps a handle to the player once it is ready;
 * until then, play, pause and seek are ignored. Queue moves all go through playPosition. It checks
 * the index against App's YouTube list, stores the index in App and loads that video from its
 * start. The end-of-video branch of the state listener calls playAfterEnd, so the queue advances
 * without a caller.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.huyanh.base.util.EventBusEvent;
import com.ixvodex.media.app.App;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.setting.model.Setting;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.greenrobot.eventbus.EventBus;

import java.util.Random;

/**
 * The floating window's content: a YouTube player that plays App's YouTube queue. It hands every
 * touch, state change and fullscreen change to its listener, and posts each state change on
 * EventBus as "action_youtube_player_state_change".
 */
public class YoutubePlayerViewExt extends FrameLayout {
    private final YouTubePlayerView youTubePlayerView;
    private final YouTubePlayerTracker youTubePlayerTracker = new YouTubePlayerTracker();
    /**
     * Null until getYouTubePlayerWhenReady calls back; play, pause, seekTo and playPosition test
     * it and do nothing before then.
     */
    private YouTubePlayer youTubePlayer;
    private YoutubePlayerViewExtListener listener;
    /**
     * Used only for the shuffle pick in playAfterEnd.
     */
    private final Random random = new Random();

    public YoutubePlayerViewExt(Context context) {
        super(context);
        youTubePlayerView = new YouTubePlayerView(context);
        addView(youTubePlayerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The tracker is added first, so it already holds the new state when the listener runs.
        youTubePlayerView.addYouTubePlayerListener(youTubePlayerTracker);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onStateChange(@NonNull YouTubePlayer player, @NonNull PlayerConstants.PlayerState state) {
                // The listener hears the change first, then EventBus subscribers, and only after
                // both does an ended video move the queue on. So both see ENDED before the next
                // video loads.
                if (listener != null) listener.onStateChange(state);
                EventBus.getDefault().post(new EventBusEvent("action_youtube_player_state_change", state));
                if (state == PlayerConstants.PlayerState.ENDED) playAfterEnd();
            }
        });
        youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                if (listener != null) listener.enterFullscreen();
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                if (listener != null) listener.exitFullscreen();
            }
        });
        youTubePlayerView.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
            @Override
            public void onYouTubePlayer(@NonNull YouTubePlayer player) {
                youTubePlayer = player;
            }
        });
        // Windowed, the player shows no seek bar or times; fullscreen shows them.
        youTubePlayerView.getPlayerUiController().showSeekBar(false);
        youTubePlayerView.getPlayerUiController().showCurrentTime(false);
        youTubePlayerView.getPlayerUiController().showDuration(false);
    }

    /**
     * The one listener set here receives state, fullscreen and touch callbacks alike; passing null
     * stops them all.
     */
    public void setOnInterceptTouchEvent(YoutubePlayerViewExtListener listener) {
        this.listener = listener;
    }

    /**
     * The listener sees the whole gesture (it drags the window), then the player's controls get
     * it. Returning true keeps the gesture coming when no control takes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null) listener.onTouch(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    public YouTubePlayerTracker getYouTubePlayerTracker() {
        return youTubePlayerTracker;
    }

    public YouTubePlayerView getYouTubePlayerView() {
        return youTubePlayerView;
    }

    public void getYouTubePlayerWhenReady(YouTubePlayerCallback callback) {
        youTubePlayerView.getYouTubePlayerWhenReady(callback);
    }

    public void play() {
        if (youTubePlayer != null) youTubePlayer.play();
    }

    public void pause() {
        if (youTubePlayer != null) youTubePlayer.pause();
    }

    public void seekTo(float second) {
        if (youTubePlayer != null) youTubePlayer.seekTo(second);
    }

    /**
     * Plays the next item of App's YouTube queue from its start; nothing after the last one.
     */
    public void next() {
        // Adds one to App's stored position and relies on playPosition's range test to reject an
        // index past the end.
        playPosition(((App) getContext().getApplicationContext()).getPositionCurrentYoutube() + 1);
    }

    /**
     * Plays the previous item of App's YouTube queue from its start; nothing before the first.
     */
    public void prev() {
        playPosition(((App) getContext().getApplicationContext()).getPositionCurrentYoutube() - 1);
    }

    /**
     * At a video's end, Setting's repeat and shuffle pick what plays, as the local service does
     * at a song's end: the same item again, another item at random, the next one, or after the
     * last the first under repeat all, else nothing.
     */
    private void playAfterEnd() {
        App application = (App) getContext().getApplicationContext();
        Setting setting = Setting.getInstance(application.appDatabase.settingDao());
        int position = application.getPositionCurrentYoutube();
        int size = application.getYoutubeList().size();
        // Repeat mode 1 replays the current index; it is tested first, so it takes precedence over
        // shuffle.
        if (setting.repeatMode == 1) {
            playPosition(position);
        } else if (setting.shuffleMode != 0 && size > 1) {
            // Draws from the size - 1 other items and skips over the current one. With 4 items at
            // position 2, draws of 0, 1 and 2 become 0, 1 and 3. The size > 1 test keeps nextInt
            // from receiving 0, which it rejects.
            int index = random.nextInt(size - 1);
            playPosition(index >= position ? index + 1 : index);
        } else if (position < size - 1) {
            // Without repeat one or shuffle, the next index plays while one remains.
            playPosition(position + 1);
        } else if (setting.repeatMode == 2) {
            // Past the last item, repeat mode 2 wraps to the first; any other mode stops.
            playPosition(0);
        }
    }

    private void playPosition(int position) {
        App application = (App) getContext().getApplicationContext();
        // A missing player or an index outside App's list leaves both the stored position and the
        // playing video unchanged.
        if (youTubePlayer == null || position < 0 || position >= application.getYoutubeList().size()) {
            return;
        }
        // The position is stored before loading, so next, prev and playAfterEnd count from the
        // video now playing.
        application.setPositionCurrentYoutube(position);
        ResultYoutubeV3.Search item = application.getCurrentYoutubeItem();
        // The second argument is the start time in seconds, so every queue move plays from the
        // beginning.
        youTubePlayer.loadVideo(item.getVideo_id(), 0);
    }

    public boolean isFullScreen() {
        return youTubePlayerView.isFullScreen();
    }

    public void release() {
        youTubePlayerView.release();
    }
}
