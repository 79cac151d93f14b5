package com.ixvodex.media.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huyanh.base.activity.BaseActivity;
import com.musicplayer.mp3player.playermusic.R;

/**
 * The main screen that the splash, the theme picker, notifications and restarts open.
 */
public class MainActivityNew extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
    }
}
