/*
 * Shows a screen asking the user to let this app draw over other apps. Tapping OK opens the system
 * overlay-permission settings for this package and closes the screen, while the close icon behaves
 * like the back key. Title, button and message get the base application's typefaces, and on a
 * light theme the close icon and text colors switch to dark variants.
 */
package com.ixvodex.media.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.huyanh.base.activity.BaseActivity;
import com.musicplayer.mp3player.playermusic.R;

public class RequestDrawPermission extends BaseActivity {
    private TextView tvTitle, tvOk, tvMsg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_draw_permission);

        ImageView ivClose = findViewById(R.id.activity_request_draw_ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvTitle = findViewById(R.id.activity_request_draw_tvTitle);
        tvTitle.setTypeface(baseApplication.baseTypeface.getMedium());
        tvOk = findViewById(R.id.activity_request_draw_tvOk);
        tvOk.setTypeface(baseApplication.baseTypeface.getMedium());
        tvMsg = findViewById(R.id.activity_request_draw_tvMsg);
        tvMsg.setTypeface(baseApplication.baseTypeface.getRegular());
        // The message resource carries the placeholder "xxxxxx", which is replaced with the app
        // name; a message without the placeholder is shown unchanged.
        tvMsg.setText(
                getString(R.string.request_draw_permission_msg).replace("xxxxxx", getString(com.gauravk.audiovisualizer.R.string.app_name))
        );

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "package:" URI opens the settings entry for this app itself, not the full
                // list of apps.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + baseActivity.getPackageName()));
                startActivity(intent);
                // Finishing here means returning from settings does not land back on this screen.
                finish();
            }
        });

        // The layout's defaults suit the dark theme, so only the light theme needs the dark close
        // icon and dark text colors.
        if (!baseApplication.isDarkTheme()) {
            ivClose.setImageResource(
                    R.drawable.ic_close_dark_48dp
            );
            tvTitle.setTextColor(baseApplication.getColorDark());
            tvMsg.setTextColor(baseApplication.getColorDark());
        }

    }
}
