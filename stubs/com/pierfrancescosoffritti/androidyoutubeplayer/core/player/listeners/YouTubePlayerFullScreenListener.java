// Stand-in for android-youtube-player's core (the served 11+/12 lack what the app calls, and the
// real player needs YouTube's servers): told when YouTubePlayerView enters or leaves fullscreen.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners;

public interface YouTubePlayerFullScreenListener {
    void onYouTubePlayerEnterFullScreen();

    void onYouTubePlayerExitFullScreen();
}
