// Stand-in for android-youtube-player's core (the served 11+/12 lack what the app calls, and the
// real player needs YouTube's servers): the player that YouTubePlayerView hands out when ready.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public interface YouTubePlayer {
    /** Loads the video and plays it from startSeconds. */
    void loadVideo(String videoId, float startSeconds);

    void play();

    void pause();

    void seekTo(float time);
}
