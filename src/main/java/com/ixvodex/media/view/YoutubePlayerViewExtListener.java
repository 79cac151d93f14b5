/*
 * Receives what YoutubePlayerViewExt reports: each player state, entering and leaving fullscreen,
 * and every touch.
 */
package com.ixvodex.media.view;

import android.view.MotionEvent;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

public interface YoutubePlayerViewExtListener {
    /**
     * Called before the same state is posted on EventBus.
     */
    void onStateChange(PlayerConstants.PlayerState state);

    void enterFullscreen();

    void exitFullscreen();

    /**
     * Every touch on the player, before its controls see it.
     */
    void onTouch(MotionEvent event);
}
