/*
 * Shows the splash screen and picks the next screen from the app's Settings.isFirstShowPolicy.
 * When it returns true, a start button, a policy line and a tappable policy link appear after 3000
 * ms, and tapping start passes ThemeColorActivity to the base start call. Otherwise start is
 * called at once with MainActivityNew and 4000 as its second argument.
 */
package com.ixvodex.media.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.huyanh.base.activity.BaseSplashActivity;
import com.musicplayer.mp3player.playermusic.R;
import com.ixvodex.media.manager.Settings;

public class SplashActivity extends BaseSplashActivity {
    private TextView tvPolicy, tvLink, tvStart;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        tvStart = findViewById(R.id.activity_splash_tvStart);
        tvPolicy = findViewById(R.id.tvPolicy);
        tvLink = findViewById(R.id.tvPolicyLink);
        tvStart.setTypeface(baseApplication.baseTypeface.getRegular());
        tvPolicy.setTypeface(baseApplication.baseTypeface.getItalic());
        tvLink.setTypeface(baseApplication.baseTypeface.getRegular());
        // This Settings is the app's own class; ThemeColorActivity's bottom Set button calls its
        // checkFirstShowPolicy.
        if (Settings.isFirstShowPolicy()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvStart.setVisibility(View.VISIBLE);
                    tvPolicy.setVisibility(View.VISIBLE);
                    tvLink.setVisibility(View.VISIBLE);
                    SpannableString ss = new SpannableString(getString(R.string.policyLink));
                    // The URLSpan covers the whole string. LinkMovementMethod is what makes a
                    // TextView pass taps on to its spans, so without it the link would not open.
                    ss.setSpan(new URLSpan("http://apps.example/android/apps/policy/apps.php?id=4"), 0, ss.length(), 0);
                    tvLink.setMovementMethod(LinkMovementMethod.getInstance());
                    tvLink.setText(ss);
                    tvStart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            start(true, 0, ThemeColorActivity.class);
                        }
                    });
                }
            }, 3000);
        } else {
            start(true, 4000, MainActivityNew.class);
        }
    }
}
