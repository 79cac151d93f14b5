/*
 * Runs a floating YouTube video player as a foreground service that draws over other apps.
 * onCreate adds three overlay windows (the player, a trash target, and a hidden battery strip at
 * the top), posts the ongoing media notification and registers its receivers. onStartCommand then
 * loads the App's current YouTube item into the player once the player is ready. Notification
 * buttons, screen-off, local play broadcasts and player callbacks all arrive at this one instance.
 * stopService is the common exit, and onDestroy afterwards removes the three windows and the three
 * receivers.
 */
package com.ixvodex.media.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.util.Log;
import com.musicplayer.mp3player.playermusic.R;
import com.ixvodex.media.activity.FakeLockScreen;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.floating.TrashView;
import com.ixvodex.media.floating.TrashViewListener;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.setting.model.History;
import com.ixvodex.media.view.BatteryFloatingView;
import com.ixvodex.media.view.YoutubePlayerViewExt;
import com.ixvodex.media.view.YoutubePlayerViewExtListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * Implements YoutubePlayerViewExtListener so the player view can report touches, fullscreen
 * changes and playback states back to this service.
 */
public class OverlayServiceYoutube extends Service implements YoutubePlayerViewExtListener {

    private WindowManager windowManager;
    public YoutubePlayerViewExt youtubePlayerViewExt;
    private TrashView trashView;
    /**
     * Screen position of the player's top-left corner at ACTION_DOWN, plus the offset from the
     * finger to that corner. onTouch reuses these for every later MOVE and UP of the same gesture.
     */
    private int originalXPos;
    private int originalYPos;
    private float offsetX;
    private float offsetY;
    private BatteryFloatingView batteryFloatingView;
    private App application;
    public static final String ACTION_STOP_SERVICE = "stop_service";
    /**
     * Static handle to the live instance. It is set in onCreate and cleared in both stopService
     * and onDestroy, so it is null while the service is stopping or gone.
     */
    public static OverlayServiceYoutube overlayServiceYoutube = null;

    /**
     * Handles the notification buttons and the screen on/off broadcasts registered at the end of
     * onCreate. Every branch runs inside one catch that discards errors, including the exception a
     * null action raises in the switch.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                switch (action) {
                    case NEXT_ACTION:
                        if (youtubePlayerViewExt != null) {
                            youtubePlayerViewExt.next();
                        }
                        break;
                    case PREV_ACTION:
                        if (youtubePlayerViewExt != null) {
                            youtubePlayerViewExt.prev();
                        }
                        break;
                    case PLAY_PAUSE_ACTION:
                        if (youtubePlayerViewExt != null) {
                            // Toggles on the tracker's last reported state: any state other than
                            // PLAYING (paused, buffering, ended, unknown) leads to play().
                            if (youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                                youtubePlayerViewExt.pause();
                            } else {
                                youtubePlayerViewExt.play();
                            }
                        }
                        break;
                    // Screen-on is only logged; nothing resumes playback.
                    case Intent.ACTION_SCREEN_ON:
                        Log.v("ACTION_SCREEN_ON");
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        Log.v("ACTION_SCREEN_OFF");
                        offScreen();
                        break;
                    case CLOSE_ACTION:
                        stopService();
                        break;
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Action strings for the notification buttons. getPendingSelfIntent wraps each one in a
     * broadcast PendingIntent, and the filter in onCreate listens for the same four, so changing a
     * value here changes both ends.
     */
    private final String NEXT_ACTION = "com.android.music.musicservicecommand.youtubenext";
    private final String PREV_ACTION = "com.android.music.musicservicecommand.youtubeprev";
    private final String PLAY_PAUSE_ACTION = "com.android.music.musicservicecommand.youtubeplaypause";
    private final String CLOSE_ACTION = "com.android.music.musicservicecommand.youtubeclose";
    /**
     * Kept in fields only so that onDestroy can unregister them from LocalBroadcastManager.
     */
    private BroadcastReceiver playReceiver, newPlayReceiver;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();
        overlayServiceYoutube = this;
        Log.v("onCreate overlayServiceYoutube");

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        application = (App) getApplication();
        // Set on every creation; nothing in this class clears it.
        application.youtubeLast = true;

        //Init youtube player view
        youtubePlayerViewExt = new YoutubePlayerViewExt(this.getApplicationContext());
        // Registers this service as the view's listener, which onTouch, onStateChange and the
        // fullscreen methods implement.
        youtubePlayerViewExt.setOnInterceptTouchEvent(this);
        //init youtube floating window manager
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int heightVideo;
        // The first size is 60% of the shorter screen side, and the second is 9/16 of that. On a
        // 1080x1920 portrait screen, heightVideo is 648 and widthVideo is 648*9/16 = 364 with
        // integer division.
        if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
            heightVideo = displayMetrics.widthPixels * 60 / 100;
        } else {
            heightVideo = displayMetrics.heightPixels * 60 / 100;
        }
        int widthVideo = heightVideo * 9 / 16;

        // The constructor takes width and then height, so the window is heightVideo wide and
        // widthVideo tall: a 16:9 landscape box, 648 x 364 in the example above. From Android O,
        // windows over other apps must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key focus with the app underneath.
        WindowManager.LayoutParams youtubeParams;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            youtubeParams = new WindowManager.LayoutParams(
                    heightVideo,
                    widthVideo,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
        } else {
            youtubeParams = new WindowManager.LayoutParams(
                    heightVideo,
                    widthVideo,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        }
        // TOP|LEFT gravity makes x and y absolute offsets from the screen's top-left corner, which
        // is what onTouch writes back while dragging.
        youtubeParams.gravity = Gravity.TOP | Gravity.LEFT;
        youtubeParams.x = 0;
        youtubeParams.y = 0;
        windowManager.addView(youtubePlayerViewExt, youtubeParams);

        // TrashView supplies its own window params. onTouch feeds it every gesture, and
        // isCollision tests the player against its icon.
        trashView = new TrashView(getApplicationContext());
        trashView.setActionTrashIconImage(R.drawable.ic_remove_circile_outline_white_48dp);
        trashView.setTrashViewListener(new TrashViewListener() {
            @Override
            public void onUpdateActionTrashIcon() {
                // Enlarges the trash icon by a factor of 1.2. The null check covers callbacks that
                // arrive after onDestroy has cleared the field.
                if (trashView != null) {
                    trashView.updateActionTrashIcon(1.2f);
                }
            }

            @Override
            public void onTrashAnimationStarted(int animationDurationTimeOut) {

            }

            @Override
            public void onTrashAnimationEnd(int operation) {
            }
        });
        windowManager.addView(trashView, trashView.getWindowLayoutParams());

        // Full-width strip pinned to the top centre. It is added once here and afterwards only
        // toggled between GONE and VISIBLE during drags.
        WindowManager.LayoutParams batteryParams;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            batteryParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
        } else {
            batteryParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        }
        batteryParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        batteryParams.x = 0;
        batteryParams.y = 0;
        batteryFloatingView = new BatteryFloatingView(this.getApplicationContext());
        batteryFloatingView.setLayoutParams(batteryParams);
        windowManager.addView(batteryFloatingView, batteryFloatingView.getLayoutParams());
        // Stays hidden until a drag moves the player at least 24 px from where the gesture
        // started.
        batteryFloatingView.setVisibility(View.GONE);

        // Posts the foreground notification immediately with UNKNOWN, so the pause button first
        // shows the play icon.
        updateNotification(PlayerConstants.PlayerState.UNKNOWN);

        // When MediaPlaybackService broadcasts a play or new-play action, this overlay service
        // stops. onDestroy unregisters both receivers.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                playReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        stopService();
                    }
                }, new IntentFilter(MediaPlaybackService.Companion.getPLAY_ACTION()));

        LocalBroadcastManager.getInstance(this).registerReceiver(
                newPlayReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        stopService();
                    }
                }, new IntentFilter(MediaPlaybackService.Companion.getNEW_PLAY_ACTION()));

        // ACTION_SCREEN_ON/OFF reach only receivers registered at runtime, and the PendingIntents
        // from getPendingSelfIntent are real broadcasts. For both reasons this uses
        // registerReceiver rather than LocalBroadcastManager.
        IntentFilter filter = new IntentFilter();
        filter.addAction(NEXT_ACTION);
        filter.addAction(PREV_ACTION);
        filter.addAction(PLAY_PAUSE_ACTION);
        filter.addAction(CLOSE_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Runs when the screen turns off. If the player is PLAYING, it sounds the default notification
     * tone, pauses the video and opens FakeLockScreen with offScreenDialog true. In any other
     * state it does nothing.
     */
    private void offScreen() {
        if (youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
            // A missing or failing ringtone is logged and skipped, so the pause and the activity
            // launch still happen.
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            } catch (Exception e) {
                Log.e("error play notification ringtone: " + e.getMessage());
            }
            youtubePlayerViewExt.pause();
            Intent lockScreenIntent = new Intent(this, FakeLockScreen.class);
            lockScreenIntent.putExtra("offScreenDialog", true);
            // A Service has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(lockScreenIntent);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; no client can bind to it.
        return null;
    }

    /**
     * Every button shares request code 0. The PendingIntents still stay distinct because their
     * Intents differ by action, which PendingIntent matching compares.
     */
    private PendingIntent getPendingSelfIntent(String action) {
        Intent intent = new Intent(action);
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }

    /**
     * Each player state change rebuilds and re-posts the whole notification, so the play/pause
     * icon follows playback.
     */
    @Override
    public void onStateChange(PlayerConstants.PlayerState state) {
        updateNotification(state);

    }

    /**
     * Window geometry saved by enterFullscreen and restored by exitFullscreen. Only the most
     * recent fullscreen entry is remembered.
     */
    private int normalX = 0, normalY = 0, normalWidth, normalHeight;

    @Override
    public void enterFullscreen() {
        try {
            // Saves the current position and size first, because the fullscreen params built below
            // replace x, y, width and height.
            WindowManager.LayoutParams youtubeParams = (WindowManager.LayoutParams) youtubePlayerViewExt.getLayoutParams();
            normalX = youtubeParams.x;
            normalY = youtubeParams.y;
            normalWidth = youtubeParams.width;
            normalHeight = youtubeParams.height;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                youtubeParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
            } else {
                youtubeParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT);
            }
            youtubeParams.gravity = Gravity.TOP | Gravity.LEFT;
            youtubeParams.x = 0;
            youtubeParams.y = 0;
            // Asks for landscape while this window fills the screen. exitFullscreen drops the
            // request again, as the windowed player never made one.
            youtubeParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            // The immersive-sticky flags hide the status and navigation bars. They are set on the
            // view and also in the window params that updateViewLayout applies.
            youtubePlayerViewExt.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            youtubeParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            windowManager.updateViewLayout(youtubePlayerViewExt, youtubeParams);
            // Fullscreen shows the seek bar, current time and duration; exitFullscreen hides them
            // again for the small window.
            youtubePlayerViewExt.getYouTubePlayerView().getPlayerUiController().showSeekBar(true);
            youtubePlayerViewExt.getYouTubePlayerView().getPlayerUiController().showCurrentTime(true);
            youtubePlayerViewExt.getYouTubePlayerView().getPlayerUiController().showDuration(true);
        } catch (Exception e) {
        }
    }

    /**
     * Builds fresh params from the saved geometry instead of editing the fullscreen ones, which
     * carry MATCH_PARENT sizes and the immersive systemUiVisibility.
     */
    @Override
    public void exitFullscreen() {
        try {
            WindowManager.LayoutParams youtubeParams;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                youtubeParams = new WindowManager.LayoutParams(
                        normalWidth,
                        normalHeight,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
            } else {
                youtubeParams = new WindowManager.LayoutParams(
                        normalWidth,
                        normalHeight,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT);
            }
            youtubeParams.gravity = Gravity.TOP | Gravity.LEFT;
            youtubeParams.x = normalX;
            youtubeParams.y = normalY;
            youtubeParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            windowManager.updateViewLayout(youtubePlayerViewExt, youtubeParams);
            youtubePlayerViewExt.getYouTubePlayerView().getPlayerUiController().showSeekBar(false);
            youtubePlayerViewExt.getYouTubePlayerView().getPlayerUiController().showCurrentTime(false);
            youtubePlayerViewExt.getYouTubePlayerView().getPlayerUiController().showDuration(false);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the collapsed and expanded custom layouts with the same four button actions and the
     * same icon choice. It fills in the current item's name, time and thumbnail, then calls
     * startForeground with id 1, the id that stopService cancels. Calling it again replaces the
     * posted notification.
     */
    public void updateNotification(PlayerConstants.PlayerState state) {
        RemoteViews collapsedViews = new RemoteViews(getPackageName(), R.layout.statusbar_normal);
        collapsedViews.setOnClickPendingIntent(R.id.notification_btnNext,
                getPendingSelfIntent(NEXT_ACTION));
        collapsedViews.setOnClickPendingIntent(R.id.notification_btnPrev,
                getPendingSelfIntent(PREV_ACTION));
        // Only PLAYING shows the pause icon. Every other state, including the UNKNOWN passed from
        // onCreate, shows play.
        if (state == PlayerConstants.PlayerState.PLAYING) {
            collapsedViews.setImageViewResource(R.id.notification_btnPause,
                    R.drawable.ic_pause_white_48dp);
        } else {
            collapsedViews.setImageViewResource(R.id.notification_btnPause,
                    R.drawable.ic_play_arrow_white_48dp);
        }
        collapsedViews.setOnClickPendingIntent(R.id.notification_btnPause,
                getPendingSelfIntent(PLAY_PAUSE_ACTION));
        collapsedViews.setOnClickPendingIntent(R.id.status_bar_ivClose,
                getPendingSelfIntent(CLOSE_ACTION));

        RemoteViews expandedViews = new RemoteViews(getPackageName(), R.layout.statusbar);
        expandedViews.setOnClickPendingIntent(R.id.notification_btnNext,
                getPendingSelfIntent(NEXT_ACTION));
        expandedViews.setOnClickPendingIntent(R.id.notification_btnPrev,
                getPendingSelfIntent(PREV_ACTION));
        expandedViews.setOnClickPendingIntent(R.id.status_bar_ivClose,
                getPendingSelfIntent(CLOSE_ACTION));
        if (state == PlayerConstants.PlayerState.PLAYING) {
            expandedViews.setImageViewResource(R.id.notification_btnPause,
                    R.drawable.ic_pause_white_48dp);
        } else {
            expandedViews.setImageViewResource(R.id.notification_btnPause,
                    R.drawable.ic_play_arrow_white_48dp);
        }
        expandedViews.setOnClickPendingIntent(R.id.notification_btnPause,
                getPendingSelfIntent(PLAY_PAUSE_ACTION));
        // With no current item, the text views keep their layout defaults and no thumbnail is
        // requested.
        ResultYoutubeV3.Search item = application.getCurrentYoutubeItem();
        if (item != null) {
            expandedViews.setTextViewText(R.id.trackname, item.getName());
            collapsedViews.setTextViewText(R.id.trackname, item.getName());
            expandedViews.setTextViewText(R.id.artistalbum, item.getTime());
            collapsedViews.setTextViewText(R.id.artistalbum, item.getTime());
            // The thumbnail is loaded asynchronously. On success the bitmap, and on failure the
            // ext_ic_song drawable, is written into both RemoteViews.
            Glide.with(this)
                    .asBitmap()
                    .load(item.getThumbnail())
                    .apply(RequestOptions.placeholderOf(R.drawable.ext_ic_song))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            expandedViews.setImageViewBitmap(R.id.icon, resource);
                            collapsedViews.setImageViewBitmap(R.id.icon, resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            expandedViews.setImageViewResource(R.id.icon, R.drawable.ext_ic_song);
                            collapsedViews.setImageViewResource(R.id.icon, R.drawable.ext_ic_song);
                        }
                    });
        }

        // The channel id is the app_name string, the same value the NotificationChannel below
        // uses. setSound(null) keeps pre-O notifications silent, matching the channel's null sound
        // on O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.app_name))
                .setSound(null)
                .setCustomContentView(collapsedViews)
                .setCustomBigContentView(expandedViews)
                .setSmallIcon(R.drawable.ext_ic_song)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(this, MainActivityNew.class), 0));

        // Channels exist only from Android O. Creating a channel whose id already exists is
        // allowed, so this runs on every update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(getString(R.string.app_name), description, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.setShowBadge(false);
            channel.setDescription(description);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = builder.build();
        // Sets the flags to FLAG_ONGOING_EVENT, which keeps the notification from being swiped
        // away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.when = System.currentTimeMillis();
        // Id 1 is shared with stopService, which cancels it.
        startForeground(1, notification);
    }

    /**
     * An ACTION_STOP_SERVICE intent shuts the service down. Any other start, including a null
     * intent, loads the App's current YouTube item into the player.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals(ACTION_STOP_SERVICE)) {
            stopService();
        } else {
            try {
                if (youtubePlayerViewExt != null) {
                    // Waits until the player is initialised, then starts the video at 0 seconds.
                    // It also inserts a History row holding the item's video id, 1, the current
                    // time, the item as Gson JSON and an empty string.
                    youtubePlayerViewExt.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
                        @Override
                        public void onYouTubePlayer(@NotNull YouTubePlayer youTubePlayer) {
                            if (application.getCurrentYoutubeItem() != null) {
                                youTubePlayer.loadVideo(application.getCurrentYoutubeItem().getVideo_id(), 0);
                                application.appDatabase.historyDao().insert(new History(
                                        application.getCurrentYoutubeItem().getVideo_id(),
                                        1,
                                        System.currentTimeMillis(),
                                        new Gson().toJson(application.getCurrentYoutubeItem()),
                                        ""));
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
        // Returns Service's default start mode unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Shared exit path for the close button, ACTION_STOP_SERVICE, both local play broadcasts and
     * dropping the player on the trash. It clears the static handle, removes notification 1,
     * leaves the foreground state, asks the system to stop, and posts action_stop_youtube_player
     * on EventBus. Window and receiver cleanup waits for onDestroy.
     */
    public void stopService() {
        Log.d("stop OverlayService Youtube");
        //clear notification
        overlayServiceYoutube = null;
        // Cancels explicitly, in addition to stopForeground(true), which also removes the
        // notification.
        NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(1);
        }
        stopForeground(true);
        stopSelf();
        EventBus.getDefault().post(new EventBusEvent("action_stop_youtube_player"));
    }

    @Override
    public void onDestroy() {
        // Clears the static handle again, because the system can destroy the service without
        // stopService having run.
        super.onDestroy();
        overlayServiceYoutube = null;
        // Reloads windowManager if it is null, so view removal still works.
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        }
        // Each overlay is removed before its field is nulled, and the null checks make each
        // removal run at most once.
        if (youtubePlayerViewExt != null) {
            windowManager.removeView(youtubePlayerViewExt);
            youtubePlayerViewExt.release();
            youtubePlayerViewExt = null;
        }
        if (trashView != null) {
            windowManager.removeView(trashView);
            trashView = null;
        }
        if (batteryFloatingView != null) {
            windowManager.removeView(batteryFloatingView);
            batteryFloatingView = null;
        }
        // Unregisters the two LocalBroadcastManager receivers registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newPlayReceiver);
        // Nulling broadcastReceiver after unregistering prevents a second unregisterReceiver call.
        // The catch absorbs the IllegalArgumentException Android throws for a receiver that is not
        // registered.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drags the windowed player using raw screen coordinates and drives the trash and battery drop
     * targets. DOWN records the window corner and the finger offset. MOVE repositions the window
     * and highlights any target it overlaps. UP or CANCEL acts on the drop. Touches are ignored in
     * fullscreen.
     */
    @Override
    public void onTouch(MotionEvent event) {
        try {
            if (youtubePlayerViewExt.isFullScreen()) {
                return;
            }
            float x = event.getRawX();
            float y = event.getRawY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int[] location = new int[2];
                youtubePlayerViewExt.getLocationOnScreen(location);
                originalXPos = location[0];
                originalYPos = location[1];
                // Offset from the finger to the window's top-left corner. For example, a window at
                // (100, 200) touched at (150, 230) gives offsets (-50, -30).
                offsetX = originalXPos - x;
                offsetY = originalYPos - y;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) youtubePlayerViewExt.getLayoutParams();

                // New corner = finger + offset, so the grab point stays under the finger. Moving
                // that finger to (180, 260) gives (130, 230).
                int x_cord = (int) (x + offsetX);
                int y_cord = (int) (y + offsetY);

                //if move little -> dont move
                if (Math.abs(x_cord - originalXPos) < 1 && Math.abs(y_cord - originalYPos) < 1) {
                    return;
                }

                params.x = x_cord;
                params.y = y_cord;

                windowManager.updateViewLayout(youtubePlayerViewExt, params);
                // While the player overlaps the trash icon, the icon is enlarged and switched to
                // the red drawable. Otherwise it is white and normal size.
                if (isCollision()) {
                    trashView.setScaleTrashIcon(true);
                    trashView.setActionTrashIconImage(R.drawable.ic_remove_circle_outline_red_48dp);
                } else {
                    trashView.setScaleTrashIcon(false);
                    trashView.setActionTrashIconImage(R.drawable.ic_remove_circile_outline_white_48dp);
                }
                // A move under 24 px on both axes from the start point leaves the battery strip
                // hidden. In the example above, (30, 30) is past the threshold, so the strip
                // appears, and it takes its selected background while the player touches it.
                if (Math.abs(x_cord - originalXPos) < 24 && Math.abs(y_cord - originalYPos) < 24) {

                } else if (batteryFloatingView != null) {
                    batteryFloatingView.setVisibility(View.VISIBLE);
                    if (isCollisionBattery()) {
                        batteryFloatingView.rlAll.setBackgroundResource(R.drawable.background_battery_save_floating_select);
                    } else {
                        batteryFloatingView.rlAll.setBackgroundResource(R.drawable.background_battery_save_floating);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                trashView.setScaleTrashIcon(false);

                // Recomputed from the release point. The 24 px test compares against the DOWN
                // position, so a drag that ends back near its start counts as a small move.
                int x_cord = (int) (x + offsetX);
                int y_cord = (int) (y + offsetY);
                // A drop more than 24 px away, with the player's top at or above the battery
                // icon's bottom, opens FakeLockScreen with offScreenDialog false. Unlike
                // offScreen, this path does not pause the video.
                if (Math.abs(x_cord - originalXPos) < 24 && Math.abs(y_cord - originalYPos) < 24) {

                } else if (isCollisionBattery()) {
                    Intent lockScreenIntent = new Intent(this, FakeLockScreen.class);
                    lockScreenIntent.putExtra("offScreenDialog", false);
                    lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(lockScreenIntent);
                }
                // The strip is hidden on every release or cancel.
                if (batteryFloatingView != null) {
                    batteryFloatingView.setVisibility(View.GONE);
                }

                // The trash check comes after the battery check, so a drop onto both opens
                // FakeLockScreen and then stops the service. The return skips the TrashView update
                // below.
                if (isCollision()) {
                    stopService();
                    return;
                }

            }
            // Every event that reaches here is forwarded to TrashView with the horizontal value (x
            // + width) / 2 and the top y. For example, x 130 and width 648 give 389.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) youtubePlayerViewExt.getLayoutParams();
            trashView.onTouchFloatingView(event, (params.x + (params.width)) / 2f, params.y);
        } catch (Exception e) {
            Log.e("error onTouch service Youtube: " + e.getMessage());
        }
    }

    /**
     * True when the player's bottom edge, y + height, reaches or passes the trash icon root's y.
     * With the 364-tall player from the example, y 1400 gives 1764. Any exception reads as no
     * collision.
     */
    private boolean isCollision() {
        try {
            WindowManager.LayoutParams youtubeParams = (WindowManager.LayoutParams) youtubePlayerViewExt.getLayoutParams();
            if (youtubeParams.y + youtubeParams.height >= trashView.getmTrashIconRootView().getY()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True when the player's top y is at or above the bottom of the battery icon, its view y plus
     * its height. Errors are logged and treated as no collision.
     */
    private boolean isCollisionBattery() {
        try {
            WindowManager.LayoutParams youtubeParams = (WindowManager.LayoutParams) youtubePlayerViewExt.getLayoutParams();
            return youtubeParams.y <= batteryFloatingView.ivBattery.getY() + batteryFloatingView.ivBattery.getHeight();
        } catch (Exception e) {
            Log.e("error isCollisionBattery: " + e.getMessage());
        }
        return false;
    }

}
