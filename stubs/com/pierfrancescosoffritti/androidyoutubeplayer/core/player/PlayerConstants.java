// Stand-in for android-youtube-player's core (the served 11+/12 lack what the app calls, and the
// real player needs YouTube's servers): the player's states.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public class PlayerConstants {
    public enum PlayerState {UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED}
}
