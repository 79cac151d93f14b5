// Stand-in for android-youtube-player's core (the served 11+/12 lack getPlayerUiController(), and
// the real player needs YouTube's servers): a black view holding a player that is ready as soon
// as the view is made (on the main looper), plays what it loads, pauses, seeks, and counts the
// seconds while it plays (a load buffers, then plays). With no server to ask, every video lasts
// VIDEO_DURATION_SECONDS and ends (ENDED) there.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout {
    private static final float VIDEO_DURATION_SECONDS = 240;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private final List<YouTubePlayerCallback> callbacks = new ArrayList<>();
    private final List<YouTubePlayerFullScreenListener> fullScreenListeners = new ArrayList<>();
    private final Player player = new Player();
    private final PlayerUiController playerUiController;
    private boolean ready, released, fullScreen;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        playerUiController = new PlayerUiController(this, player);
        listeners.add(playerUiController);
        handler.post(() -> {
            ready = true;
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                listener.onReady(player);
            }
            for (YouTubePlayerCallback callback : new ArrayList<>(callbacks)) {
                callback.onYouTubePlayer(player);
            }
            callbacks.clear();
        });
    }

    /** Calls back at once when the player is ready, else when it becomes ready. */
    public void getYouTubePlayerWhenReady(YouTubePlayerCallback callback) {
        if (ready) {
            callback.onYouTubePlayer(player);
        } else if (!released) {
            callbacks.add(callback);
        }
    }

    public boolean addYouTubePlayerListener(YouTubePlayerListener listener) {
        return listeners.add(listener);
    }

    public PlayerUiController getPlayerUiController() {
        return playerUiController;
    }

    public void enterFullScreen() {
        if (fullScreen) return;
        fullScreen = true;
        for (YouTubePlayerFullScreenListener listener : new ArrayList<>(fullScreenListeners)) {
            listener.onYouTubePlayerEnterFullScreen();
        }
    }

    public void exitFullScreen() {
        if (!fullScreen) return;
        fullScreen = false;
        for (YouTubePlayerFullScreenListener listener : new ArrayList<>(fullScreenListeners)) {
            listener.onYouTubePlayerExitFullScreen();
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        return fullScreenListeners.add(listener);
    }

    /** Stops the player for good: later calls on it do nothing and no event follows. */
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        callbacks.clear();
    }

    private class Player implements YouTubePlayer, Runnable {
        private String videoId;
        private float second;
        private PlayerConstants.PlayerState state = PlayerConstants.PlayerState.UNKNOWN;

        @Override
        public void loadVideo(String videoId, float startSeconds) {
            if (released) return;
            this.videoId = videoId;
            // As the real player, a load buffers before it plays, even while playing.
            handler.removeCallbacks(this);
            setState(PlayerConstants.PlayerState.BUFFERING);
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                listener.onVideoDuration(this, VIDEO_DURATION_SECONDS);
            }
            moveTo(startSeconds);
            startPlaying();
        }

        @Override
        public void play() {
            if (released || videoId == null || state == PlayerConstants.PlayerState.PLAYING) return;
            if (state == PlayerConstants.PlayerState.ENDED) moveTo(0);
            startPlaying();
        }

        @Override
        public void pause() {
            if (released || state != PlayerConstants.PlayerState.PLAYING) return;
            handler.removeCallbacks(this);
            setState(PlayerConstants.PlayerState.PAUSED);
        }

        @Override
        public void seekTo(float time) {
            if (released || videoId == null) return;
            moveTo(time);
        }

        /** One second of playing. */
        @Override
        public void run() {
            moveTo(second + 1);
            if (second >= VIDEO_DURATION_SECONDS) {
                setState(PlayerConstants.PlayerState.ENDED);
            } else {
                handler.postDelayed(this, 1000);
            }
        }

        private void startPlaying() {
            handler.removeCallbacks(this);
            setState(PlayerConstants.PlayerState.PLAYING);
            handler.postDelayed(this, 1000);
        }

        private void moveTo(float time) {
            second = Math.max(0, Math.min(time, VIDEO_DURATION_SECONDS));
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                listener.onCurrentSecond(this, second);
            }
        }

        private void setState(PlayerConstants.PlayerState newState) {
            if (newState == state) return;
            state = newState;
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                listener.onStateChange(this, newState);
            }
        }
    }
}
