// Stand-in for android-youtube-player's core (the served 11+/12 lack getPlayerUiController(), and
// the real player needs YouTube's servers): the player's controls along the bottom of
// YouTubePlayerView: current time, a seek bar that seeks, the duration, and a fullscreen button.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.Locale;

public class PlayerUiController extends AbstractYouTubePlayerListener {
    private final TextView tvCurrentTime, tvDuration;
    private final SeekBar seekBar;

    public PlayerUiController(final YouTubePlayerView view, final YouTubePlayer player) {
        Context context = view.getContext();
        tvCurrentTime = new TextView(context);
        tvDuration = new TextView(context);
        tvCurrentTime.setTextColor(Color.WHITE);
        tvDuration.setTextColor(Color.WHITE);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                player.seekTo(seekBar.getProgress());
            }
        });
        ImageView ivFullScreen = new ImageView(context);
        ivFullScreen.setImageResource(android.R.drawable.ic_menu_crop);
        ivFullScreen.setOnClickListener(v -> {
            if (view.isFullScreen()) view.exitFullScreen();
            else view.enterFullScreen();
        });
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(tvCurrentTime);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(tvDuration);
        bar.addView(ivFullScreen);
        view.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public PlayerUiController showSeekBar(boolean show) {
        seekBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public PlayerUiController showCurrentTime(boolean show) {
        tvCurrentTime.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public PlayerUiController showDuration(boolean show) {
        tvDuration.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
        tvCurrentTime.setText(time(second));
        seekBar.setProgress((int) second);
    }

    @Override
    public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
        tvDuration.setText(time(duration));
        seekBar.setMax((int) duration);
    }

    private static String time(float seconds) {
        int s = (int) seconds;
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }
}
