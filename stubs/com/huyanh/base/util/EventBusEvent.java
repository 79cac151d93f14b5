// Stand-in for the maker's base library (com.huyanh.base): the event posted on EventBus.
package com.huyanh.base.util;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

public class EventBusEvent {
    private final String action;
    private PlayerConstants.PlayerState playerState;

    public EventBusEvent(String action) {
        this.action = action;
    }

    public EventBusEvent(String action, PlayerConstants.PlayerState playerState) {
        this.action = action;
        this.playerState = playerState;
    }

    public String getAction() {
        return action;
    }

    public PlayerConstants.PlayerState getPlayerState() {
        return playerState;
    }
}
