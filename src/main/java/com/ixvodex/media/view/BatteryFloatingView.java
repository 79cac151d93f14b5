/*
 * Builds its layout in code: a padded background panel with the battery icon centred at its top
 * and a white label centred below the icon. The panel spans the view's width at the top.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.musicplayer.mp3player.playermusic.R;

/**
 * The battery saver target shown at the top of the screen while the floating player is dragged:
 * dropping the player on it opens the dimmed lock screen player.
 */
public class BatteryFloatingView extends FrameLayout {
    public RelativeLayout rlAll;
    public ImageView ivBattery;

    public BatteryFloatingView(Context context) {
        super(context);
        // 8 dp in pixels, truncated: density 2.75 gives 22 px.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        rlAll = new RelativeLayout(context);
        rlAll.setBackgroundResource(R.drawable.background_battery_save_floating);
        rlAll.setPadding(pad, pad, pad, pad);
        ivBattery = new ImageView(context);
        // A generated id is needed because the label's BELOW rule refers to the icon by id.
        ivBattery.setId(View.generateViewId());
        ivBattery.setImageResource(R.drawable.ic_battery_save_floating);
        // The icon is a square of six paddings, 48 dp, so 132 px at density 2.75.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(pad * 6, pad * 6);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlAll.addView(ivBattery, iconParams);
        TextView tvLabel = new TextView(context);
        tvLabel.setText(R.string.battery_floating_label);
        tvLabel.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.BELOW, ivBattery.getId());
        labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlAll.addView(tvLabel, labelParams);
        // FrameLayout.LayoutParams, whose third argument is the gravity.
        addView(rlAll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }
}
