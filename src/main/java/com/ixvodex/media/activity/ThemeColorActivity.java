/*
 * Lets the user browse colour themes in a pager and apply one. currentPosition holds the chosen
 * theme index: it is read from the app's Settings, updated by the pager's onSelect callback and
 * shown through initIvDemo. The showBack extra picks one of two layouts. In the first, a bottom
 * Set button saves the theme, calls checkFirstShowPolicy and opens the main screen. In the second,
 * the action bar's Set opens a reload overlay whose confirm button saves the theme and restarts
 * the process.
 */
package com.ixvodex.media.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.manager.Settings;
import com.musicplayer.mp3player.playermusic.R;
import com.ixvodex.media.adapter.ViewpagerSelectTheme;
import com.ixvodex.media.adapter.ViewpagerSelectThemeListener;
import com.rd.PageIndicatorView;

public class ThemeColorActivity extends BaseActivity {
    private ImageView ivDemo, ivBack;
    private PageIndicatorView pageIndicatorView;
    private ViewPager vp;
    private ViewpagerSelectTheme viewpagerSelectTheme;
    private RelativeLayout rlReload, rlActionbar;
    private CardView cvReload, cvCancel;
    private ProgressBar pb;
    private TextView tvSet, tvActionbarSet;
    /**
     * Theme index. Only 0 to 23 have a preview image in initIvDemo.
     */
    private int currentPosition;
    /**
     * Defaults to false, so a launch without the extra gets the bottom Set button and no action
     * bar.
     */
    private boolean showBack = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_color);
        rlActionbar = findViewById(R.id.activity_theme_color_actionbar);
        pageIndicatorView = findViewById(R.id.activity_theme_color_indicator);
        vp = findViewById(R.id.activity_theme_color_vp);
        rlReload = findViewById(R.id.activity_theme_color_reload);
        // Tapping the overlay itself hides it, just as Cancel does, and nothing is saved.
        rlReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlReload.setVisibility(View.GONE);
            }
        });
        cvReload = findViewById(R.id.activity_theme_color_cvReload);
        cvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlReload.setVisibility(View.GONE);
                // Two Settings classes are in play here: the imported base one supplies the
                // STYLE_THEME enum, and the setters live on the app's Settings, which is written
                // out in full to avoid the name clash.
                com.ixvodex.media.manager.Settings.setStyleTheme(Settings.STYLE_THEME.COLOR);
                com.ixvodex.media.manager.Settings.setPositionTheme(currentPosition);
                // The progress bar stays up for the one-second delay before the restart runs.
                pb.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Schedule the main screen to open, then kill the process so the new theme is applied on restart
                        Intent mStartActivity = new Intent(baseActivity, MainActivityNew.class);
                        // Request code for the PendingIntent. FLAG_CANCEL_CURRENT cancels any
                        // earlier matching PendingIntent and builds a fresh one.
                        int mPendingIntentId = 123456;
                        PendingIntent mPendingIntent = PendingIntent.getActivity(baseActivity, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // The alarm is held by the system AlarmManager service, not by this
                        // process, so it outlives the System.exit call below.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), mPendingIntent);
                        System.exit(0);
                    }
                }, 1000);
            }
        });
        cvCancel = findViewById(R.id.activity_theme_color_cvCancel);
        cvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlReload.setVisibility(View.GONE);
            }
        });
        pb = findViewById(R.id.activity_theme_color_pb);
        ivBack = findViewById(R.id.activity_theme_color_actionbar_ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvSet = findViewById(R.id.activity_theme_color_tvSet);
        tvSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path saves the same two values but does not restart. It relies on finish()
                // so that Back does not return to the picker.
                com.ixvodex.media.manager.Settings.setStyleTheme(Settings.STYLE_THEME.COLOR);
                com.ixvodex.media.manager.Settings.setPositionTheme(currentPosition);
                com.ixvodex.media.manager.Settings.checkFirstShowPolicy();
                startActivity(new Intent(baseActivity, MainActivityNew.class));
                finish();
            }
        });
        tvActionbarSet = findViewById(R.id.activity_theme_color_actionbar_tvSet);
        tvActionbarSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows the confirm overlay; nothing is saved until cvReload is tapped.
                rlReload.setVisibility(View.VISIBLE);
            }
        });
        ivDemo = findViewById(R.id.activity_theme_color_ivDemo);
        // The getIntent and getExtras checks keep showBack false when there are no extras, instead
        // of throwing a NullPointerException.
        if (getIntent() != null && getIntent().getExtras() != null) {
            showBack = getIntent().getExtras().getBoolean("showBack", false);
        }
        if (showBack) {
            ivBack.setVisibility(View.VISIBLE);
            tvSet.setVisibility(View.GONE);
            tvActionbarSet.setVisibility(View.VISIBLE);
            // The cast assumes the indicator's parent is a RelativeLayout; in this layout the
            // indicator is pinned to the bottom of the parent.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pageIndicatorView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pageIndicatorView.setLayoutParams(layoutParams);
        } else {
            rlActionbar.setVisibility(View.GONE);
            tvSet.setVisibility(View.VISIBLE);
        }
        // The saved index is read before the pager is set up, so both the start page and the
        // preview reflect the stored theme.
        currentPosition = com.ixvodex.media.manager.Settings.getPositionTheme();
        if (!baseApplication.isDarkTheme()) {
            ivBack.setImageResource(R.drawable.ic_arrow_back_dark_48dp);
            TextView tvTitle = findViewById(R.id.activity_theme_color_actionbar_tvTitle);
            tvTitle.setTextColor(baseApplication.getColorDark());
        }
        viewpagerSelectTheme = new ViewpagerSelectTheme(baseActivity);
        viewpagerSelectTheme.setViewpagerSelectThemeListener(new ViewpagerSelectThemeListener() {
            @Override
            public void onSelect(int position) {
                // A selection only changes the preview; it is saved only when the user goes
                // through one of the Set paths.
                currentPosition = position;
                initIvDemo();
            }
        });
        vp.setAdapter(viewpagerSelectTheme);
        pageIndicatorView.setViewPager(vp);
        // Picks the start page in blocks of six indexes: 0 to 5 open page 0, 6 to 11 page 1, 12 to
        // 17 page 2, and anything higher page 3. For example, 14 opens page 2 and 20 opens page 3,
        // while a negative value falls into the first block.
        if (currentPosition <= 5) {
            vp.setCurrentItem(0);
        } else if (currentPosition <= 11) {
            vp.setCurrentItem(1);
        } else if (currentPosition <= 17) {
            vp.setCurrentItem(2);
        } else {
            vp.setCurrentItem(3);
        }
        initIvDemo();
    }

    /**
     * Maps the theme index to its preview drawable from the base library's resources. An index
     * with no case leaves the current image unchanged.
     */
    private void initIvDemo() {
        switch (currentPosition) {
            case 0:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_0);
                break;

            case 1:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_1);
                break;

            case 2:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_2);
                break;

            case 3:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_3);
                break;

            case 4:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_4);
                break;

            case 5:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_5);
                break;

            case 6:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_6);
                break;

            case 7:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_7);
                break;

            case 8:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_8);
                break;

            case 9:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_9);
                break;

            case 10:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_10);
                break;

            case 11:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_11);
                break;

            case 12:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_12);
                break;

            case 13:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_13);
                break;

            case 14:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_14);
                break;

            case 15:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_15);
                break;

            case 16:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_16);
                break;

            case 17:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_17);
                break;

            case 18:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_18);
                break;

            case 19:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_19);
                break;

            case 20:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_20);
                break;

            case 21:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_21);
                break;

            case 22:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_22);
                break;

            case 23:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_23);
                break;
        }
    }
}
