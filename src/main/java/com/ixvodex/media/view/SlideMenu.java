/*
 * Builds a side drawer that inflates its own layout, wires each menu row to an activity launch, a
 * dialog or a SlideMenuListener callback, and paints itself to match the current theme.
 * Construction runs initView, which binds the views, attaches the click and switch handlers,
 * schedules a main-thread poll, applies the theme and joins EventBus. The poll waits until the
 * host activity, the Setting singleton and the playback service are all available, then fills
 * activity, setting and mService. The two switch listeners need those three fields before they
 * write anything back. Theme-change events arrive through onMessageEvent and repaint through
 * changeTheme, and detaching from the window unregisters from EventBus.
 */
package com.ixvodex.media.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huyanh.base.BaseApplication;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.BaseConstant;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.view.TextViewExt;
import com.musicplayer.mp3player.playermusic.R;
import com.ixvodex.media.activity.DriveModeActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.ThemeSettingsActivity;
import com.ixvodex.media.manager.DialogAlarm;
import com.ixvodex.media.manager.DialogRateManager;
import com.ixvodex.media.manager.Settings;
import com.ixvodex.media.purchase.InAppBillingActivity;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.setting.model.Setting;

import java.io.File;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A RelativeLayout whose only direct child is the inflated menu layout; each icon field pairs with
 * the label field of the same row, and changeTheme recolors both together.
 */
public class SlideMenu extends RelativeLayout {
    /**
     * Host activity, null until syncSwitches succeeds; both switch listeners ignore changes while
     * it is null.
     */
    private MainActivityNew activity;
    private ImageView ivArtist;
    private ImageView ivFolder;
    private ImageView ivVideo;
    private ImageView ivTimer;
    private ImageView ivDriveMode;
    private ImageView ivThemes;
    private ImageView ivConverter;
    private ImageView ivConverted;
    private ImageView ivUpgrade;
    private ImageView ivRate;
    private ImageView ivFeedback;
    private ImageView ivShare;
    private ImageView ivPolicy;
    private ImageView ivVersion;
    private TextViewExt tvArtist;
    private TextViewExt tvFolder;
    private TextViewExt tvVideo;
    private TextViewExt tvTimer;
    private TextViewExt tvDriveMode;
    private TextViewExt tvThemes;
    private TextViewExt tvConverter;
    private TextViewExt tvConverted;
    private TextViewExt tvUpgrade;
    private TextViewExt tvRate;
    private TextViewExt tvFeedback;
    private TextViewExt tvShare;
    private TextViewExt tvPolicy;
    private TextViewExt tvVersion;
    private TextViewExt tvTitle;
    private TextViewExt tvHeadset;
    private TextViewExt tvScreen;
    private SwitchCompat swHeadset;
    private SwitchCompat swScreen;
    /**
     * Shared settings object, also null until syncSwitches obtains it; switch changes are stored
     * through it.
     */
    private Setting setting;

    /**
     * Cast from the app context, so the app's Application class must extend BaseApplication; it
     * supplies the background resource, the dark-theme flag and the dark text color that
     * changeTheme uses.
     */
    private BaseApplication application;
    private ImageView ivBg;
    /**
     * Layer over the background image whose alpha follows the overlay setting; it is shown only
     * for image themes.
     */
    private View overlayView;
    /**
     * Receiver for the video, converter, converted, artist and folder rows; while it is null those
     * rows do nothing on click.
     */
    private SlideMenuListener slideMenuListener;

    /**
     * Can be set at any time after construction, because each click handler reads the field when
     * it fires rather than when it was wired.
     */
    public void setSlideMenuListener(SlideMenuListener slideMenuListener) {
        this.slideMenuListener = slideMenuListener;
    }

    /**
     * All three constructors run initView, so the menu is built the same way whether it is created
     * in code or inflated from XML.
     */
    public SlideMenu(Context context) {
        super(context);
        initView();
    }

    public SlideMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SlideMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        application = ((BaseApplication) getContext().getApplicationContext());
        // Inflating with a null root and then adding with explicit MATCH_PARENT params makes the
        // menu fill this layout; layout attributes on the XML root are not applied when there is
        // no parent.
        View view = inflate(getContext(), R.layout.view_slide_menu, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // findViewById on this layout searches its children, so these lookups only work after the
        // addView above.
        ivArtist = findViewById(R.id.view_slide_menu_artist_iv);
        ivFolder = findViewById(R.id.view_slide_menu_folder_iv);
        ivVideo = findViewById(R.id.view_slide_menu_video_iv);
        ivTimer = findViewById(R.id.view_slide_menu_alarm_iv);
        ivDriveMode = findViewById(R.id.view_slide_menu_drive_mode_iv);
        ivThemes = findViewById(R.id.view_slide_menu_theme_iv);
        ivConverter = findViewById(R.id.view_slide_menu_video_converter_iv);
        ivConverted = findViewById(R.id.view_slide_menu_audio_converted_iv);
        ivUpgrade = findViewById(R.id.view_slide_menu_upgrade_iv);
        ivRate = findViewById(R.id.view_slide_menu_rate_iv);
        ivFeedback = findViewById(R.id.view_slide_menu_feedback_iv);
        ivShare = findViewById(R.id.view_slide_menu_share_iv);
        ivPolicy = findViewById(R.id.view_slide_menu_policy_iv);
        ivVersion = findViewById(R.id.view_slide_menu_version_iv);
        tvArtist = findViewById(R.id.view_slide_menu_artist_tv);
        tvFolder = findViewById(R.id.view_slide_menu_folder_tv);
        tvVideo = findViewById(R.id.view_slide_menu_video_tv);
        tvTimer = findViewById(R.id.view_slide_menu_alarm_tv);
        tvDriveMode = findViewById(R.id.view_slide_menu_drive_mode_tv);
        tvThemes = findViewById(R.id.view_slide_menu_theme_tv);
        tvConverter = findViewById(R.id.view_slide_menu_video_converter_tv);
        tvConverted = findViewById(R.id.view_slide_menu_audio_converted_tv);
        tvUpgrade = findViewById(R.id.view_slide_menu_upgrade_tv);
        tvRate = findViewById(R.id.view_slide_menu_rate_tv);
        tvFeedback = findViewById(R.id.view_slide_menu_feedback_tv);
        tvShare = findViewById(R.id.view_slide_menu_share_tv);
        tvPolicy = findViewById(R.id.view_slide_menu_policy_tv);
        tvVersion = findViewById(R.id.view_slide_menu_version_tv);
        ivBg = findViewById(R.id.view_slide_menu_ivBg);
        overlayView = findViewById(R.id.view_slide_menu_overlay);
        tvTitle = findViewById(R.id.view_slide_menu_tvTitle);
        tvHeadset = view.findViewById(R.id.view_slide_menu_tvHeadset);
        tvScreen = view.findViewById(R.id.view_slide_menu_tvScreen);
        swHeadset = view.findViewById(R.id.view_slide_menu_swHeadset);
        swScreen = view.findViewById(R.id.view_slide_menu_swScreen);

        swHeadset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // All three fields must have been set by syncSwitches; a toggle made earlier shows
                // on screen but is not saved. Because the fields are set before syncSwitches calls
                // setChecked, this listener also runs then if the loaded value differs from the
                // switch state, and it writes that value back.
                if (activity != null && setting != null && mService != null) {
                    setting.setPausePauseWhenHeadsetPlugOut(isChecked);
                }
            }
        });
        swScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (activity != null && setting != null && mService != null) {
                    setting.setAlwaysScreenOn(isChecked);
                    // Reads the field after the setter, so the window's screen-on flag follows
                    // whatever the setter stored.
                    activity.keepScreenOn(setting.alwaysScreenOn);
                }
            }
        });
        // Yields the localized version label, a colon, a space and the versionName; if the package
        // lookup fails, the text ends right after the colon and space.
        tvVersion.setText(getContext().getString(R.string.slide_menu_version) + ": " + getVersionAppName(getContext()));
        view.findViewById(R.id.view_slide_menu_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends plain text through BaseUtil's share helper, with the app name and a
                // chooser title.
                BaseUtil.shareText(getContext(), "Let me recommend you this application", getContext().getString(R.string.app_name), "Choose one");
            }
        });
        view.findViewById(R.id.view_slide_menu_rate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rate and feedback dialogs need an Activity, so these rows do nothing when
                // the view's context is not an Activity.
                if (getContext() instanceof Activity) {
                    DialogRateManager.show((Activity) getContext());
                }
            }
        });
        // The purchase flag is checked only once, at construction; a purchase made while this view
        // exists leaves the row visible and clickable until the menu is built again.
        if (Settings.isPurChase("upgrade_premium")) {
            view.findViewById(R.id.view_slide_menu_upgrade).setVisibility(GONE);
        } else {
            view.findViewById(R.id.view_slide_menu_upgrade).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), InAppBillingActivity.class));
                }
            });
        }
        view.findViewById(R.id.view_slide_menu_feedback).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    DialogRateManager.step3((Activity) getContext());
                }
            }
        });
        view.findViewById(R.id.view_slide_menu_policy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the policy page through BaseUtil's URL helper, using the view's context.
                BaseUtil.gotoUrl(getContext(), "http://policy.example/android/apps/policy/apps.php?id=4");
            }
        });
        view.findViewById(R.id.view_slide_menu_video).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // These callback rows leave navigation to the listener instead of starting
                // anything themselves.
                if (slideMenuListener != null) {
                    slideMenuListener.onClickVideo();
                }
            }
        });
        view.findViewById(R.id.view_slide_menu_video_converter).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideMenuListener != null) {
                    slideMenuListener.onClickMp3Converter();
                }
            }
        });
        view.findViewById(R.id.view_slide_menu_audio_converted).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideMenuListener != null) {
                    slideMenuListener.onClickMp3Converted();
                }
            }
        });
        view.findViewById(R.id.view_slide_menu_artist).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideMenuListener != null) {
                    slideMenuListener.onClickArtist();
                }
            }
        });
        view.findViewById(R.id.view_slide_menu_folder).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideMenuListener != null) {
                    slideMenuListener.onClickFolder();
                }
            }
        });
        view.findViewById(R.id.view_slide_menu_theme).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ThemeSettingsActivity.class));
            }
        });
        view.findViewById(R.id.view_slide_menu_alarm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to BaseActivity without a check, so this row requires the
                // menu to be hosted in a BaseActivity.
                DialogAlarm.show((BaseActivity) getContext());
            }
        });
        view.findViewById(R.id.view_slide_menu_drive_mode).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DriveModeActivity.class);
                getContext().startActivity(intent);
            }
        });
        // The first sync attempt runs one second after construction, which gives the host time to
        // bind the playback service. The theme is painted right away and does not wait for that
        // sync.
        handler.postDelayed(syncSwitches, 1000);
        changeTheme();
        // EventBus throws if the same subscriber registers twice, hence the guard. Each SlideMenu
        // instance registers itself here, and leaves once its window is gone.
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registration needs the onMessageEvent subscriber method declared below.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in initView. initView runs only from the constructors, so a
        // view that is detached and then attached again stays unregistered.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so changeTheme can touch views directly. Only the theme-change
     * action is handled and other actions fall through. Any exception is swallowed, including the
     * NullPointerException that a null action raises in the string switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        try {
            String action = event.getAction();
            switch (action) {
                case "action_change_theme":
                    changeTheme();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Picks the background in this order: a color resource for the COLOR style, otherwise a
     * bundled image when the stored position indexes BaseConstant.listBg, otherwise a user image
     * file. A blur level of zero skips Glide's blur transform. Text colors and the icon set then
     * follow the dark-theme flag.
     */
    private void changeTheme() {
        if (com.huyanh.base.manager.Settings.getStyleTheme() == com.huyanh.base.manager.Settings.STYLE_THEME.COLOR) {
            ivBg.setImageResource(application.getCurrentBackground());
            overlayView.setVisibility(GONE);
        } else {
            // Example: with ten bundled images, positions 0 through 9 use listBg, and any other
            // value, such as -1, falls through to the file path branch.
            if (com.huyanh.base.manager.Settings.getThemeImagePosition() >= 0 && com.huyanh.base.manager.Settings.getThemeImagePosition() < BaseConstant.listBg.length) {
                if (com.huyanh.base.manager.Settings.getThemeImageBlur() == 0) {
                    ivBg.setImageResource(BaseConstant.listBg[com.huyanh.base.manager.Settings.getThemeImagePosition()]);
                } else {
                    // BlurTransformation takes the stored blur as its radius and 3 as its sampling
                    // factor, so the bitmap is scaled down by three before blurring. Glide
                    // delivers the result asynchronously into the SimpleTarget, which then sets it
                    // on ivBg.
                    Glide.with(getContext()).load(BaseConstant.listBg[com.huyanh.base.manager.Settings.getThemeImagePosition()]).
                            apply(RequestOptions.bitmapTransform(new BlurTransformation(com.huyanh.base.manager.Settings.getThemeImageBlur(), 3))).
                            into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    ivBg.setImageDrawable(resource);
                                }
                            });
                }
            } else {
                String path = com.huyanh.base.manager.Settings.getThemeImagePath();
                File file = new File(path);
                // When the file is missing, ivBg keeps whatever image it showed before, and the
                // overlay below is still applied.
                if (file.exists()) {
                    if (com.huyanh.base.manager.Settings.getThemeImageBlur() == 0) {
                        Glide.with(getContext()).load(path).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                ivBg.setImageDrawable(resource);
                            }
                        });
                    } else {
                        Glide.with(getContext()).load(path).
                                apply(RequestOptions.bitmapTransform(new BlurTransformation(com.huyanh.base.manager.Settings.getThemeImageBlur(), 3))).
                                into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        ivBg.setImageDrawable(resource);
                                    }
                                });
                    }
                }
            }
            // The overlay setting is a percentage: 40 becomes alpha 0.4, and 100 makes the layer
            // fully opaque.
            overlayView.setAlpha(com.huyanh.base.manager.Settings.getThemeImageOverlay() / 100f);
            overlayView.setVisibility(VISIBLE);
        }
        // A dark theme uses white labels with the icons that lack the _dark suffix. Otherwise the
        // labels take the application's dark color and the _dark icon variants.
        if (application.isDarkTheme()) {
            tvTitle.setTextColor(Color.WHITE);
            tvHeadset.setTextColor(Color.WHITE);
            tvScreen.setTextColor(Color.WHITE);
            tvArtist.setTextColor(Color.WHITE);
            tvFolder.setTextColor(Color.WHITE);
            tvVideo.setTextColor(Color.WHITE);
            tvTimer.setTextColor(Color.WHITE);
            tvDriveMode.setTextColor(Color.WHITE);
            tvThemes.setTextColor(Color.WHITE);
            tvConverter.setTextColor(Color.WHITE);
            tvConverted.setTextColor(Color.WHITE);
            tvUpgrade.setTextColor(Color.WHITE);
            tvRate.setTextColor(Color.WHITE);
            tvFeedback.setTextColor(Color.WHITE);
            tvShare.setTextColor(Color.WHITE);
            tvPolicy.setTextColor(Color.WHITE);
            tvVersion.setTextColor(Color.WHITE);

            ivArtist.setImageResource(R.drawable.ext_ic_slide_menu_artist);
            ivFolder.setImageResource(R.drawable.ext_ic_slide_menu_folder);
            ivVideo.setImageResource(R.drawable.ext_ic_slide_menu_video);
            ivTimer.setImageResource(R.drawable.ext_ic_slide_menu_timer);
            ivDriveMode.setImageResource(R.drawable.ext_ic_slide_menu_drive_mode);
            ivThemes.setImageResource(R.drawable.ext_ic_slide_menu_theme);
            ivConverter.setImageResource(R.drawable.ext_ic_slide_menu_video_converter);
            ivConverted.setImageResource(R.drawable.ext_ic_slide_menu_audio_converted);
            ivUpgrade.setImageResource(R.drawable.ext_ic_slide_menu_upgrade);
            ivRate.setImageResource(R.drawable.ext_ic_slide_menu_rate);
            ivFeedback.setImageResource(R.drawable.ext_ic_slide_menu_feedback);
            ivShare.setImageResource(R.drawable.ext_ic_slide_menu_share);
            ivPolicy.setImageResource(R.drawable.ext_ic_slide_menu_policy);
            ivVersion.setImageResource(R.drawable.ext_ic_slide_menu_version);
        } else {
            tvTitle.setTextColor(application.getColorDark());
            tvHeadset.setTextColor(application.getColorDark());
            tvScreen.setTextColor(application.getColorDark());
            tvArtist.setTextColor(application.getColorDark());
            tvFolder.setTextColor(application.getColorDark());
            tvVideo.setTextColor(application.getColorDark());
            tvTimer.setTextColor(application.getColorDark());
            tvDriveMode.setTextColor(application.getColorDark());
            tvThemes.setTextColor(application.getColorDark());
            tvConverter.setTextColor(application.getColorDark());
            tvConverted.setTextColor(application.getColorDark());
            tvUpgrade.setTextColor(application.getColorDark());
            tvRate.setTextColor(application.getColorDark());
            tvFeedback.setTextColor(application.getColorDark());
            tvShare.setTextColor(application.getColorDark());
            tvPolicy.setTextColor(application.getColorDark());
            tvVersion.setTextColor(application.getColorDark());

            ivArtist.setImageResource(R.drawable.ext_ic_slide_menu_artist_dark);
            ivFolder.setImageResource(R.drawable.ext_ic_slide_menu_folder_dark);
            ivVideo.setImageResource(R.drawable.ext_ic_slide_menu_video_dark);
            ivTimer.setImageResource(R.drawable.ext_ic_slide_menu_timer_dark);
            ivDriveMode.setImageResource(R.drawable.ext_ic_slide_menu_drive_mode_dark);
            ivThemes.setImageResource(R.drawable.ext_ic_slide_menu_theme_dark);
            ivConverter.setImageResource(R.drawable.ext_ic_slide_menu_video_converter_dark);
            ivConverted.setImageResource(R.drawable.ext_ic_slide_menu_audio_converted_dark);
            ivUpgrade.setImageResource(R.drawable.ext_ic_slide_menu_upgrade_dark);
            ivRate.setImageResource(R.drawable.ext_ic_slide_menu_rate_dark);
            ivFeedback.setImageResource(R.drawable.ext_ic_slide_menu_feedback_dark);
            ivShare.setImageResource(R.drawable.ext_ic_slide_menu_share_dark);
            ivPolicy.setImageResource(R.drawable.ext_ic_slide_menu_policy_dark);
            ivVersion.setImageResource(R.drawable.ext_ic_slide_menu_version_dark);
        }
    }

    /**
     * Playback service handle taken from the host. Here only whether it is null matters, as a
     * readiness gate for the switches.
     */
    private IMediaPlaybackService mService;
    /**
     * Bound to the main looper, so the polling runnable runs on the UI thread and can change the
     * switches directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // Polls every second until the activity, settings and playback service are ready, then syncs the switches
    private Runnable syncSwitches = new Runnable() {
        @Override
        public void run() {
            // The cast requires the host context to be a MainActivityNew; any other host throws
            // here on the first run.
            activity = (MainActivityNew) getContext();
            try {
                // A failing getInstance is swallowed and leaves setting null, which only delays
                // the sync by another second.
                setting = Setting.getInstance(null);
            } catch (Exception e) {
            }
            mService = activity.getmService();
            // Reposts itself every second until all three are non-null. After success nothing
            // reposts it, so the switches are synced only once.
            if (activity == null || setting == null || mService == null) {
                handler.postDelayed(this, 1000);
            } else {
                // Later changes made to setting elsewhere do not reach the switches, because this
                // success path does not run again.
                swHeadset.setChecked(setting.pausePauseWhenHeadsetPlugOut);
                swScreen.setChecked(setting.alwaysScreenOn);
            }
        }
    };

    /**
     * Reads versionName for this app's own package with flags 0. Returns the empty string when the
     * lookup throws, and passes on whatever versionName holds otherwise, including null if the
     * manifest defines none.
     */
    public static String getVersionAppName(Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }
}
