/*
 * Shows a full-screen player over the device lock screen. It draws a clock and date, track
 * details, a spinning disc with a swinging arm, and playback controls. Every control, progress
 * read and seek goes first to the YouTube overlay player when it and its player view exist;
 * otherwise it goes to the local playback service held in mService. A one-second main-thread tick
 * updates the clock and progress and dims the window after idle time. A swipe up past a third of
 * the screen height finishes the activity. Play and pause changes arrive as local broadcasts from
 * the service and as EventBus events for the YouTube player.
 */
package com.ixvodex.media.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.util.Log;
import com.musicplayer.mp3player.playermusic.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.view.ImageViewDisc;
import com.ixvodex.media.view.OffScreenDialog;
import com.ixvodex.media.view.OffScreenDialogListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Field setup and listener wiring all happen in onCreate. The ticking handler starts in
 * onPostCreate, receivers live from onStart to onStop, and the tick stops in onDestroy.
 */
public class FakeLockScreen extends BaseActivity {
    private App application;
    private TextView tvSlide, tvTitle, tvChannel, tvTotalTime, tvCurrentTime, tvTime, tvDate;
    private ImageView ivSlide, ivPlayPause, ivPrev, ivNext;
    private ImageViewDisc ivThumbnail;
    private ImageView ivDiscQue, ivShuffle, ivRepeat;

    /**
     * Cached window whose brightness is set to 0 to dim and reset to the system value on touch. It
     * is re-read lazily wherever it might still be null.
     */
    private Window window;
    /**
     * Starts at 10 rather than 0, so ticks run 11, 12, and so on and never hit the dim value of 4
     * until a touch release resets the count. Any dimming at launch comes from the intent extra
     * handled in onCreate.
     */
    private int idleSeconds = 10;

    /**
     * Y of the finger at ACTION_DOWN in the root layout's coordinates. MOVE and UP measure the
     * swipe against it.
     */
    private float yDown;
    /**
     * Content block that follows the finger upward during a swipe and springs back when the swipe
     * is too short to dismiss.
     */
    private RelativeLayout rlMove;
    /**
     * Prompt view shown only when the launching intent asks for it. Its OK button dims the window
     * and starts the YouTube player, and its close action finishes the activity.
     */
    private OffScreenDialog offScreenDialog;
    /**
     * Progress is kept in thousandths of the track, computed as position * 1000 / duration. Seeks
     * map it back the same way.
     */
    private SeekBar seekBar;
    /**
     * Created in onPostCreate and set to null in onDestroy. The tick only reposts itself while
     * this is non-null.
     */
    private Handler handler;
    /**
     * Runs on the main looper once a second: it advances the idle counter, then the clock, then
     * progress. Each stage has its own try block, so a failure in one does not stop the others or
     * the repost at the end.
     */
    private Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            try {
                idleSeconds++;
                // dim the screen a few seconds after the last touch
                if (idleSeconds == 4) {
                    // idleSeconds counts one-second ticks since the last finger lift, because
                    // ACTION_UP and ACTION_CANCEL reset it to 0. It reaches exactly 4 about four
                    // seconds later. ACTION_DOWN sets it to 10, so a held finger never dims the
                    // screen. Only the value 4 triggers, so the screen dims once per release.
                    if (window == null) window = getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.screenBrightness = 0F;
                    window.setAttributes(layoutParams);
                }
            } catch (Exception e) {
            }
            try {
                // "HH" is a 0 to 23 hour field, so midnight shows as 00.
                tvTime.setText(BaseUtil.getTime(System.currentTimeMillis(), "HH:mm"));
                // Builds text like "<weekday>, <month> - 5" from the three helpers. It is re-read
                // every tick, so the date rolls over at midnight without a restart.
                tvDate.setText(getDayOfWeek() + ", " + getMonth() + " - " + getDayOfMonth());
            } catch (Exception e) {
            }

            // YouTube values are already in seconds. The service values are divided by 1000 to
            // match, which shows they are in milliseconds.
            try {
                if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                    tvCurrentTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity, (long) (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getCurrentSecond()), (long) (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration())));
                    // Example: 30 s into a 120 s video gives 30 * 1000 / 120 = 250, a quarter of
                    // the bar.
                    seekBar.setProgress((int) (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getCurrentSecond() * 1000 / OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration()));
                    tvTotalTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity, (long) (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration())));
                } else if (mService != null) {
                    tvCurrentTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity, mService.position() / 1000));
                    // The multiply happens before the divide so integer math keeps precision.
                    // Example: position 45000, duration 180000 gives 45000000 / 180000 = 250.
                    seekBar.setProgress((int) ((mService.position() * 1000) / mService.duration()));
                    tvTotalTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity, mService.duration() / 1000));
                }
            } catch (Exception e) {
            }
            // Reposting at the end of run makes this a self-scheduling loop. After onDestroy sets
            // handler to null, a run already under way ends without scheduling another.
            if (handler != null) handler.postDelayed(this, 1000);
        }
    };
    /**
     * Fetched once from MusicUtils in onCreate and never refreshed. It can be null, which sends
     * every control down the YouTube branch or makes it do nothing.
     */
    private IMediaPlaybackService mService = null;

    /**
     * Handles the service's play broadcast: pause icon, spinning disc, and title and art of the
     * local track looked up by the service's current audio id.
     */
    private BroadcastReceiver onPlayerResume = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ivPlayPause != null)
                ivPlayPause.setImageResource(R.drawable.ext_ic_media_pause);
            try {
                ivThumbnail.startAnimationExt();
                // mService is not null-checked here. A null service or an id missing from
                // listMusicById ends this block through the catch, leaving only the icon change.
                AudioData audioData = DataHolderNew.listMusicById.get(mService.getAudioId());
                if (audioData != null) {
                    tvTitle.setText(audioData.getDisplayName());
                    tvChannel.setText("");

                    // Once the arm is visible it has already been sized, so the new art goes
                    // straight into the thumbnail and the arm only swings in. The else branch does
                    // the one-time sizing after the image loads.
                    if (ivDiscQue.getVisibility() == View.VISIBLE) {
                        Glide.with(baseActivity).load(audioData.getAlbumArt()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_disc)).into(ivThumbnail);
                        animationIcDiscQue(true);
                    } else {
                        // A custom target is used instead of loading into the view, so the arm can
                        // be sized only after a drawable has actually arrived.
                        Glide.with(baseActivity).load(audioData.getAlbumArt()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_disc)).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                ivThumbnail.setImageDrawable(resource);
                                // Posted to the view so the thumbnail's width and height are read
                                // on a later pass of the main loop rather than inside the image
                                // callback.
                                ivThumbnail.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Scales the arm in proportion to the thumbnail.
                                            // Example: a 394 px wide thumbnail gives ratio 0.5, so
                                            // the arm width is (int) (0.5 * 371) = 185.
                                            float tmpRatioW = ivThumbnail.getWidth() / 788F;
                                            float tmpRatioH = ivThumbnail.getHeight() / 789F;
                                            ivDiscQue.getLayoutParams().width = (int) (tmpRatioW * 371F);
                                            ivDiscQue.getLayoutParams().height = (int) (tmpRatioH * 336F);
                                            // The pivot sits 76% across and 27% down the arm. For
                                            // a 185 px width that is 140.6 px, so rotation swings
                                            // the arm about that point.
                                            ivDiscQue.setPivotX(ivDiscQue.getLayoutParams().width * 76F / 100F);
                                            ivDiscQue.setPivotY(ivDiscQue.getLayoutParams().height * 27F / 100F);
                                            // -45 degrees is the resting pose. animationIcDiscQue
                                            // rotates it to 0 while playing and back to -45 on
                                            // pause.
                                            ivDiscQue.setRotation(-45F);
                                            ivDiscQue.requestLayout();
                                            ivDiscQue.setVisibility(View.VISIBLE);
                                            // The playing state is checked again because the image
                                            // loads asynchronously and playback may have paused in
                                            // the meantime.
                                            if (mService != null && mService.isPlaying()) {
                                                animationIcDiscQue(true);
                                            }
                                        } catch (Exception e) {
                                            Log.e("error player fragment: " + e.getMessage());
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Handles the service's pause broadcast: play icon, disc spin stopped, arm swung back to rest.
     * Without a try block, an exception here is not caught in this method.
     */
    private BroadcastReceiver onPlayerPause = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ivPlayPause != null)
                ivPlayPause.setImageResource(R.drawable.ext_ic_media_play);
            ivThumbnail.clearAnimation();
            animationIcDiscQue(false);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window is flagged before setContentView, so it can appear over the lock screen as
        // soon as the activity is created.
        window = getWindow();
        // These flags let the window show above the keyguard and dismiss a keyguard that has no
        // secure lock.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // These flags turn the display on and keep it on while this window is visible. That is why
        // this class dims through window brightness instead of letting the screen time out.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_fake_lockscreen);

        // Cast to App for the database, typefaces, screen height, theme colors and current YouTube
        // item used throughout.
        application = (App) baseApplication;

        // Called with the settings DAO before any listener below calls Setting.getInstance(null).
        // A failure is swallowed, and later setting reads then fall into their own catches.
        try {
            Setting.getInstance(application.appDatabase.settingDao());
        } catch (Exception e) {
        }

        tvSlide = findViewById(R.id.fake_lockscreen_tvSlide);
        tvSlide.setTypeface(application.baseTypeface.getMedium());

        ivSlide = findViewById(R.id.fake_lockscreen_ivSlide);
        // The hint arrow's looping animation starts here. onDestroy cancels it through
        // ivSlide.getAnimation(), so it must be started before the activity can be destroyed.
        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        ivSlide.startAnimation(slideUp);


        rlMove = findViewById(R.id.fake_screen_rlMove);
        // The root layout handles both the swipe-to-dismiss gesture and touch-based wake and idle
        // tracking.
        findViewById(R.id.fake_screen_rlAll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Holding a finger down moves the counter away from 4, so the screen
                        // cannot dim mid-touch.
                        idleSeconds = 10;
                        try {
                            // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system
                            // setting, undoing any 0 set by the idle tick or the dialog.
                            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                            getWindow().setAttributes(layoutParams);
                        } catch (Exception e) {
                        }
                        yDown = event.getY();
                        // Returning true for DOWN claims the gesture, so MOVE, UP and CANCEL keep
                        // arriving even though those cases return false.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float y = event.getY();
                        // Only upward drags move the block. A downward drag pins it at 0, so it
                        // never slides below its resting place.
                        if (y >= yDown) {
                            rlMove.setTranslationY(0);
                        } else {
                            rlMove.setTranslationY(y - yDown);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Releasing restarts the idle count. The tick dims the screen when the
                        // count reaches 4, about four seconds later.
                        idleSeconds = 0;
                        float y1 = event.getY();
                        // Dismisses when the finger ends more than a third of the screen height
                        // above where it went down. Example: heightPixels 1920 gives a threshold
                        // of 640; yDown 1500 and y1 800 give -700, which is below -640, so the
                        // activity finishes.
                        if (y1 - yDown < -application.heightPixels / 3) {
                            finish();
                        } else {
                            // Shorter swipes, and any CANCEL that did not pass the threshold,
                            // animate the block back to 0 over 200 ms.
                            rlMove.animate().translationY(0).setDuration(200).start();
                        }
                        break;
                }
                return false;
            }
        });
        // Toggles by asking the active player for its state at click time, not by reading the
        // icon. The icon itself changes only when the play or pause broadcast or event comes back.
        ivPlayPause = findViewById(R.id.imgPlay);
        ivPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The YouTube overlay takes priority. The local service is used only when no
                    // overlay player view exists.
                    if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                        if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                            OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.pause();
                        } else {
                            OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.play();
                        }
                    } else if (mService != null) {
                        if (mService.isPlaying()) {
                            mService.pause();
                        } else {
                            mService.play();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        ivPrev = findViewById(R.id.imgPrev);
        ivNext = findViewById(R.id.imgNext);
        // Previous and next follow the same YouTube-first rule as play and pause.
        ivPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.prev();
                    } else if (mService != null) {
                        mService.prev();
                    }
                } catch (Exception e) {
                }
            }
        });
        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.next();
                    } else if (mService != null) {
                        mService.next();
                    }
                } catch (Exception e) {
                }
            }
        });
        ivShuffle = findViewById(R.id.fake_lockscreen_controller_btnShuffle);
        ivRepeat = findViewById(R.id.btnRepeat);
        // Toggles the shared setting. Any non-zero mode turns shuffle off, and 0 turns it on as 1.
        ivShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Setting.getInstance(null).shuffleMode != 0) {
                        Setting.getInstance(null).setShuffleMode(0);
                        ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
                        Toast.makeText(baseActivity, getString(R.string.shuffle_off_notif), Toast.LENGTH_SHORT).show();
                    } else {
                        Setting.getInstance(null).setShuffleMode(1);
                        ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
                        Toast.makeText(baseActivity, getString(R.string.shuffle_on_notif), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        });
        ivRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Cycles repeat through 0, 1 and 2 with modulo 3. Example: 2 becomes (2 + 1) %
                    // 3 = 0, which is off.
                    Setting.getInstance(null).setRepeatMode((Setting.getInstance(null).repeatMode + 1) % 3);
                    // Value 2 means repeat all, 1 means repeat the current track, and anything
                    // else is treated as off.
                    switch (Setting.getInstance(null).repeatMode) {
                        case 2:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_all);
                            Toast.makeText(baseActivity, getString(R.string.repeat_all_notif), Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_one);
                            Toast.makeText(baseActivity, getString(R.string.repeat_current_notif), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_no_loop);
                            Toast.makeText(baseActivity, getString(R.string.repeat_off_notif), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
        // Sets the shuffle and repeat icons from the stored settings once at start, using the same
        // mapping as the click handlers.
        try {
            if (Setting.getInstance(null).shuffleMode != 0) {
                ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
            } else {
                ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
            }
            switch (Setting.getInstance(null).repeatMode) {
                case 2:
                    ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_all);
                    break;
                case 1:
                    ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_one);
                    break;
                default:
                    ivRepeat.setImageResource(R.drawable.ext_ic_media_no_loop);
                    break;
            }
        } catch (Exception e) {
        }
        tvCurrentTime = findViewById(R.id.player_extend_fragment_tvTime);
        tvCurrentTime.setTypeface(application.baseTypeface.getRegular());

        seekBar = findViewById(R.id.progressBar);
        tvTotalTime = findViewById(R.id.player_extend_fragment_tvTotalTime);
        tvTotalTime.setTypeface(application.baseTypeface.getRegular());
        // The bar's own progress events only preview the time label. The actual seek waits until
        // the finger lifts.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label, so the tick's programmatic setProgress calls
                // do not go through this path.
                if (fromUser) {
                    try {
                        if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                            // The cast applies to the duration alone, so whole seconds are
                            // multiplied. Example: a 200.7 s video at progress 250 shows 200 * 250
                            // / 1000 = 50 s.
                            tvCurrentTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity, (long) OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration() * progress / 1000, (long) (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration())));
                        } else if (mService != null) {
                            // Milliseconds are scaled by the progress and then turned into
                            // seconds. Example: 180000 * 500 / 1000 = 90000 ms, divided by 1000
                            // gives 90 s.
                            tvCurrentTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity, (mService.duration() * progress / 1000) / 1000));
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeks once, at release, to the fraction the bar shows. The YouTube player gets
            // seconds and the service gets milliseconds.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                try {
                    if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                        // Example: a 200 s video with progress 400 seeks to 200 * 400 / 1000 = 80
                        // s.
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.seekTo(OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration() * seekBar.getProgress() / 1000);
                    } else if (mService != null) {
                        mService.seek((mService.duration() * seekBar.getProgress()) / 1000);
                    }
                } catch (Exception e) {
                }
            }
        });


        tvTitle = findViewById(R.id.player_extend_fragment_tvTitle);
        tvTitle.setTypeface(application.baseTypeface.getRegular());
        tvChannel = findViewById(R.id.player_extend_fragment_tvChannel);
        tvChannel.setTypeface(application.baseTypeface.getRegular());
        ivThumbnail = findViewById(R.id.portrait_player_bottom_main_ivThumbnail);
        ivDiscQue = findViewById(R.id.portrait_player_bottom_main_ivDiscQue);


        tvTime = findViewById(R.id.fake_screen_tvTime);
        tvTime.setTypeface(application.baseTypeface.getLight());
        tvDate = findViewById(R.id.fake_screen_tvDate);
        tvDate.setTypeface(application.baseTypeface.getLight());

        // The dialog's two outcomes are closing the activity or accepting, which dims the screen
        // and starts the YouTube player.
        offScreenDialog = findViewById(R.id.offScreenDialog);
        offScreenDialog.setOffScreenDialogListener(new OffScreenDialogListener() {
            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onClickOk() {
                offScreenDialog.setVisibility(View.GONE);
                // If the overlay service or its player view is null, the play call throws after
                // the window is already dimmed, and the catch swallows it.
                try {
                    if (window == null) window = getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.screenBrightness = 0F;
                    window.setAttributes(layoutParams);
                    OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.play();
                } catch (Exception e) {
                }
            }
        });
        try {
            // With no extras, getExtras() returns null. The exception then skips both branches,
            // leaving the dialog as laid out and the screen at normal brightness.
            boolean off = getIntent().getExtras().getBoolean("offScreenDialog");
            if (off) {
                offScreenDialog.setVisibility(View.VISIBLE);
            } else {
                // Without the dialog, the screen is dimmed at once instead of waiting for the idle
                // tick.
                offScreenDialog.setVisibility(View.GONE);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness = 0F;
                window.setAttributes(layoutParams);
            }
        } catch (Exception e) {
        }

        // Read after the listeners are set up but before the initial state block below, which is
        // the first code that needs it.
        mService = MusicUtils.INSTANCE.getSService();

        try {
            // Initial state follows the same priority: a playing YouTube video first, then a
            // playing local track, otherwise a paused look. A paused YouTube player with a playing
            // service falls through to the service branch.
            if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                ivPlayPause.setImageResource(R.drawable.ext_ic_media_pause);
                ivThumbnail.startAnimationExt();
                // The title and thumbnail come from the app's current YouTube item. If it is null,
                // only the icon and disc spin are set.
                final ResultYoutubeV3.Search search = application.getCurrentYoutubeItem();
                if (search != null) {
                    tvTitle.setText(search.getName());
                    tvChannel.setText("");
                    Glide.with(baseActivity).load(search.getThumbnail()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_disc)).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            ivThumbnail.setImageDrawable(resource);
                            ivThumbnail.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        float tmpRatioW = ivThumbnail.getWidth() / 788F;
                                        float tmpRatioH = ivThumbnail.getHeight() / 789F;
                                        ivDiscQue.getLayoutParams().width = (int) (tmpRatioW * 371F);
                                        ivDiscQue.getLayoutParams().height = (int) (tmpRatioH * 336F);
                                        ivDiscQue.setPivotX(ivDiscQue.getLayoutParams().width * 76F / 100F);
                                        ivDiscQue.setPivotY(ivDiscQue.getLayoutParams().height * 27F / 100F);
                                        ivDiscQue.setRotation(-45F);
                                        ivDiscQue.requestLayout();
                                        ivDiscQue.setVisibility(View.VISIBLE);
                                        // Rechecked after the asynchronous load, so the arm only
                                        // swings in if the video is still playing.
                                        if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                                            animationIcDiscQue(true);
                                        }
                                    } catch (Exception e) {
                                        Log.e("error player fragment: " + e.getMessage());
                                    }
                                }
                            });
                        }
                    });
                }
            } else if (mService != null && mService.isPlaying()) {
                ivPlayPause.setImageResource(R.drawable.ext_ic_media_pause);
                ivThumbnail.startAnimationExt();
                // The local track is found by the service's current audio id. An id missing from
                // the map leaves the title and art as laid out.
                AudioData audioData = DataHolderNew.listMusicById.get(mService.getAudioId());
                if (audioData != null) {
                    tvTitle.setText(audioData.getDisplayName());
                    tvChannel.setText("");
                    Glide.with(baseActivity).load(audioData.getAlbumArt()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_disc)).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            ivThumbnail.setImageDrawable(resource);
                            ivThumbnail.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        float tmpRatioW = ivThumbnail.getWidth() / 788F;
                                        float tmpRatioH = ivThumbnail.getHeight() / 789F;
                                        ivDiscQue.getLayoutParams().width = (int) (tmpRatioW * 371F);
                                        ivDiscQue.getLayoutParams().height = (int) (tmpRatioH * 336F);
                                        ivDiscQue.setPivotX(ivDiscQue.getLayoutParams().width * 76F / 100F);
                                        ivDiscQue.setPivotY(ivDiscQue.getLayoutParams().height * 27F / 100F);
                                        ivDiscQue.setRotation(-45F);
                                        ivDiscQue.requestLayout();
                                        ivDiscQue.setVisibility(View.VISIBLE);
                                        if (mService != null && mService.isPlaying()) {
                                            animationIcDiscQue(true);
                                        }
                                    } catch (Exception e) {
                                        Log.e("error player fragment: " + e.getMessage());
                                    }
                                }
                            });
                        }
                    });
                }
            } else {
                // Neither player is playing, so the play icon is shown and the disc is still. The
                // arm stays hidden until a later play event sizes it.
                ivPlayPause.setImageResource(R.drawable.ext_ic_media_play);
                ivThumbnail.clearAnimation();
            }
        } catch (Exception e) {
            Log.e("error set up fake lock screen " + e.getMessage());
        }

        // The layout's default colors are replaced with the app's dark color and a dark arrow when
        // the light theme is active.
        if (!application.isDarkTheme()) {
            tvTime.setTextColor(application.getColorDark());
            tvDate.setTextColor(application.getColorDark());
            tvTitle.setTextColor(application.getColorDark());
            tvChannel.setTextColor(application.getColorDark());
            ivSlide.setImageResource(R.drawable.ic_slide_up_dark);
            tvSlide.setTextColor(application.getColorDark());
        }
    }

    /**
     * Swings the arm from its current angle to 0 when true or to -45 when false, over 1200 ms. The
     * null check covers calls from receivers or events before the arm view is set.
     */
    private void animationIcDiscQue(boolean playIcDiscQue) {
        if (ivDiscQue == null) return;
        float rotation = -45F;
        if (playIcDiscQue) {
            rotation = 0F;
        }
        ivDiscQue.animate().rotation(rotation).setDuration(1200L).start();
    }

    /**
     * The tick starts here, after onCreate has set every view it writes to. Its first run is
     * posted at once, so the clock fills in without a one-second wait.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        handler.post(updateTime);
    }

    /**
     * Receivers are registered only between onStart and onStop. Service play or pause broadcasts
     * sent while the activity is stopped are not seen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this.baseActivity).registerReceiver(onPlayerResume, new IntentFilter(MediaPlaybackService.Companion.getPLAY_ACTION()));
        LocalBroadcastManager.getInstance(this.baseActivity).registerReceiver(onPlayerPause, new IntentFilter(MediaPlaybackService.Companion.getPAUSE_ACTION()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The try block means a failed unregister does not stop the rest of the stop sequence.
        try {
            LocalBroadcastManager.getInstance(this.baseActivity).unregisterReceiver(onPlayerResume);
            LocalBroadcastManager.getInstance(this.baseActivity).unregisterReceiver(onPlayerPause);
        } catch (Exception e) {
        }
    }

    /**
     * Handles app-wide events for the YouTube player after the base class has seen them. The try
     * block makes unknown actions and view errors fall through silently.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        super.onMessageEvent(event);
        Log.v("onMessageEvent faceLockScreen: " + event.getAction());
        try {
            switch (event.getAction()) {

                // Closes this screen when the YouTube player is stopped.
                case "action_stop_youtube_player":
                    finish();
                    break;
                // Mirrors the service receivers for YouTube. PLAYING sets the pause icon, spin and
                // art; any other state sets the paused look.
                case "action_youtube_player_state_change":
                    if (event.getPlayerState() == PlayerConstants.PlayerState.PLAYING) {
                        ivPlayPause.setImageResource(R.drawable.ext_ic_media_pause);
                        ivThumbnail.startAnimationExt();
                        final ResultYoutubeV3.Search search = application.getCurrentYoutubeItem();
                        // Returns after the icon and spin are already set, so a playing video with
                        // no current item keeps the old title and art.
                        if (search == null) return;
                        tvTitle.setText(search.getName());
                        tvChannel.setText("");
                        // Same split as the resume receiver: the one-time arm sizing runs only
                        // while the arm is still hidden.
                        if (ivDiscQue.getVisibility() == View.VISIBLE) {
                            Glide.with(baseActivity).load(search.getThumbnail()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_disc)).into(ivThumbnail);
                            animationIcDiscQue(true);
                        } else {
                            Glide.with(baseActivity).load(search.getThumbnail()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_disc)).into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    ivThumbnail.setImageDrawable(resource);
                                    ivThumbnail.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                float tmpRatioW = ivThumbnail.getWidth() / 788F;
                                                float tmpRatioH = ivThumbnail.getHeight() / 789F;
                                                ivDiscQue.getLayoutParams().width = (int) (tmpRatioW * 371F);
                                                ivDiscQue.getLayoutParams().height = (int) (tmpRatioH * 336F);
                                                ivDiscQue.setPivotX(ivDiscQue.getLayoutParams().width * 76F / 100F);
                                                ivDiscQue.setPivotY(ivDiscQue.getLayoutParams().height * 27F / 100F);
                                                ivDiscQue.setRotation(-45F);
                                                ivDiscQue.requestLayout();
                                                ivDiscQue.setVisibility(View.VISIBLE);
                                                if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                                                    animationIcDiscQue(true);
                                                }
                                            } catch (Exception e) {
                                                Log.e("error player fragment: " + e.getMessage());
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        ivPlayPause.setImageResource(R.drawable.ext_ic_media_play);
                        ivThumbnail.clearAnimation();
                        animationIcDiscQue(false);
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cleans up the slide arrow animation and the tick loop. The broadcast receivers are already
     * removed in onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ivSlide != null) {
            // getAnimation() returns the slide_up animation started in onCreate, which is
            // cancelled before being cleared from the view.
            ivSlide.getAnimation().cancel();
            ivSlide.clearAnimation();
        }
        if (handler != null) {
            // Removing every pending callback and then nulling the handler stops the tick,
            // including a run that tries to repost afterward.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


    /**
     * Maps Calendar's weekday constant to a localized string. All seven values are covered, so
     * "N/A" is returned only if getString throws.
     */
    private String getDayOfWeek() {
        try {
            switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t2);
                case Calendar.TUESDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t3);
                case Calendar.WEDNESDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t4);
                case Calendar.THURSDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t5);
                case Calendar.FRIDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t6);
                case Calendar.SATURDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t7);
                case Calendar.SUNDAY:
                    return getString(R.string.lock_screen_main_day_of_week_cn);
            }
        } catch (Exception e) {
        }
        return "N/A";
    }

    private String getMonth() {
        try {
            // Calendar.MONTH is zero-based, so JANUARY is 0 and DECEMBER is 11. Each constant maps
            // to its own month string.
            switch (Calendar.getInstance().get(Calendar.MONTH)) {
                case Calendar.JANUARY:
                    return getString(R.string.lock_screen_main_month_1);
                case Calendar.FEBRUARY:
                    return getString(R.string.lock_screen_main_month_2);
                case Calendar.MARCH:
                    return getString(R.string.lock_screen_main_month_3);
                case Calendar.APRIL:
                    return getString(R.string.lock_screen_main_month_4);
                case Calendar.MAY:
                    return getString(R.string.lock_screen_main_month_5);
                case Calendar.JUNE:
                    return getString(R.string.lock_screen_main_month_6);
                case Calendar.JULY:
                    return getString(R.string.lock_screen_main_month_7);
                case Calendar.AUGUST:
                    return getString(R.string.lock_screen_main_month_8);
                case Calendar.SEPTEMBER:
                    return getString(R.string.lock_screen_main_month_9);
                case Calendar.OCTOBER:
                    return getString(R.string.lock_screen_main_month_10);
                case Calendar.NOVEMBER:
                    return getString(R.string.lock_screen_main_month_11);
                case Calendar.DECEMBER:
                    return getString(R.string.lock_screen_main_month_12);
            }
        } catch (Exception e) {
        }
        return "N/A";
    }

    private String getDayOfMonth() {
        // The day of the month runs from 1 to 31 and is turned into text by concatenating it with
        // an empty string.
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "";
    }
}
