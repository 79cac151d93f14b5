/*
 * A driving-mode control screen that shows the current track's title, artist, favorite state and
 * repeat mode, and a play button with a progress display. It sends play, pause, previous, next and
 * favorite actions to the YouTube overlay player when overlayServiceYoutube and its player view
 * are both non-null, and otherwise to the local playback service in mService. onResume fills the
 * labels once. Local broadcasts, active between onStart and onStop, and EventBus messages keep the
 * labels current after that. A main-thread Handler, started in onPostCreate and cleared in
 * onDestroy, polls playback progress every second. Most handlers swallow exceptions, so a failed
 * step leaves the screen as it was.
 */
package com.ixvodex.media.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.view.TextViewExt;
import com.musicplayer.mp3player.playermusic.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.view.HomeBottomBarCenter;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.ixvodex.media.service.OverlayServiceYoutube.overlayServiceYoutube;

public class DriveModeActivity extends BaseActivity {

    /**
     * Cast from baseApplication in onCreate; gives access to the app database and to the current
     * YouTube item.
     */
    private App application;
    /**
     * Holds the stored repeatMode, which sets the initial repeat icon and is cycled by the repeat
     * button.
     */
    private Setting setting;
    private ImageView ivFavorite;
    private ImageView ivRepeat;
    private ImageView ivPrev;
    private ImageView ivNext;
    private TextViewExt tvTitle;
    private TextViewExt tvArtist;
    private HomeBottomBarCenter btPlay;
    /**
     * Null until onPostCreate and set back to null in onDestroy; updateTime checks it before
     * reposting, so clearing it ends the polling loop.
     */
    private Handler handler;
    /**
     * Progress poll: takes the current second and the duration from the YouTube tracker, or
     * position and duration from the local service. The float seconds are cast to long, which
     * truncates, so 12.9 becomes 12.
     */
    private Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            try {
                if (overlayServiceYoutube != null && overlayServiceYoutube.youtubePlayerViewExt != null) {
                    btPlay.updateDuration((long) overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getCurrentSecond(), (long) overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration());
                } else {
                    if (mService != null) btPlay.updateDuration(mService.position(), mService.duration());
                }
            } catch (Exception e) {
            }
            // Rescheduling sits outside the try, so a failed read still keeps the one-second loop
            // running.
            if (handler != null) handler.postDelayed(this, 1000);
        }
    };

    /**
     * Read once in onCreate and never reassigned here, so a null service stays null for this
     * screen's life. Some local paths check for null; the others fail inside their try blocks.
     */
    private IMediaPlaybackService mService = null;

    /**
     * Values 0, 1 and 2 are compared with setting.repeatMode and passed to the service. As final
     * ints with constant initializers they can be used as switch case labels.
     */
    private final int REPEAT_NONE = 0;
    private final int REPEAT_CURRENT = 1;
    private final int REPEAT_ALL = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_mode);
        ivFavorite = findViewById(R.id.activity_drive_mode_ivFavorite);
        ivRepeat = findViewById(R.id.activity_drive_mode_ivRepeat);
        tvTitle = findViewById(R.id.activity_drive_mode_tvTitle);
        tvArtist = findViewById(R.id.activity_drive_mode_tvArtist);
        ivPrev = findViewById(R.id.activity_drive_mode_ivPrev);
        btPlay = findViewById(R.id.activity_drive_mode_ivPlay);
        ivNext = findViewById(R.id.activity_drive_mode_ivNext);

        // Assumes the base application object is an App; a different type would throw here.
        application = (App) baseApplication;
        setting = Setting.getInstance(application.appDatabase.settingDao());

        mService = MusicUtils.INSTANCE.getSService();

        findViewById(R.id.activity_drive_mode_actionbar_ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.activity_drive_mode_actionbar_ivPlaying).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(baseActivity, PlayingListActicity.class);
                startActivity(intent);
            }
        });

        // Toggles the favorite state of whatever is playing. For local audio the track is added to
        // or removed from the playlist named as the favorite list. For YouTube items the Playlist
        // helpers are used. The icon and a toast reflect the new state.
        ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (overlayServiceYoutube == null || overlayServiceYoutube.youtubePlayerViewExt == null) {
                        // If the service's audio id is not in the map, audioData is null and the
                        // later getId call throws. The catch then leaves the icon and the playlist
                        // unchanged.
                        AudioData audioData = DataHolderNew.listMusicById.get(mService.getAudioId());
                        String listId = application.appDatabase.playlistDao().getListFavorite();
                        if (!TextUtils.isEmpty(listId)) {
                            // Favorite ids are stored as one string joined with "¥¥". For example,
                            // "12¥¥40" splits into "12" and "40", and audio id 40 matches through
                            // the string form getId() + "".
                            List<String> stringList = Arrays.asList(listId.split("¥¥"));
                            if (stringList.contains(audioData.getId() + "")) {
                                // The favorite playlist is found by comparing names with the
                                // localized favorite name, and only the first match is changed. If
                                // no playlist matches, nothing is removed, but the toast and the
                                // icon still change.
                                List<Playlist> playlists = Playlist.getInstance(application.appDatabase.playlistDao(), baseActivity);
                                for (Playlist playlist : playlists) {
                                    if (playlist.getName().equals(baseActivity.getString(R.string.playlist_name_favorite))) {
                                        playlist.remove(audioData.getId());
                                        break;
                                    }
                                }
                                Toast.makeText(baseActivity, baseActivity.getString(R.string.list_audio_library_popup_love_msg_remove), Toast.LENGTH_SHORT).show();

                                ivFavorite.setImageResource(R.drawable.drive_mode_favorite_unselect);
                            } else {
                                List<Playlist> playlists = Playlist.getInstance(application.appDatabase.playlistDao(), baseActivity);
                                for (Playlist playlist : playlists) {
                                    if (playlist.getName().equals(baseActivity.getString(R.string.playlist_name_favorite))) {
                                        playlist.append(audioData.getId());
                                        break;
                                    }
                                }
                                Toast.makeText(baseActivity, baseActivity.getString(R.string.list_audio_library_popup_love_msg), Toast.LENGTH_SHORT).show();

                                ivFavorite.setImageResource(R.drawable.drive_mode_favorite_selected);
                            }
                        } else {
                            // An empty stored string means no track is a favorite yet, so this
                            // path always appends.
                            List<Playlist> playlists = Playlist.getInstance(application.appDatabase.playlistDao(), baseActivity);
                            for (Playlist playlist : playlists) {
                                if (playlist.getName().equals(baseActivity.getString(R.string.playlist_name_favorite))) {
                                    playlist.append(audioData.getId());
                                    break;
                                }
                            }
                            Toast.makeText(baseActivity, baseActivity.getString(R.string.list_audio_library_popup_love_msg), Toast.LENGTH_SHORT).show();

                            ivFavorite.setImageResource(R.drawable.drive_mode_favorite_selected);
                        }
                    } else {
                        // youtube
                        ResultYoutubeV3.Search item = application.getCurrentYoutubeItem();
                        boolean isYoutubeFavorite = Playlist.checkYoutubeFavorite(baseActivity, item);
                        if (isYoutubeFavorite) {
                            Playlist.removeYoutubeFavorite(baseActivity, item);
                            ivFavorite.setImageResource(R.drawable.drive_mode_favorite_unselect);
                            Toast.makeText(baseActivity, baseActivity.getString(R.string.list_audio_library_popup_love_msg_remove), Toast.LENGTH_SHORT).show();
                        } else {
                            Playlist.addYoutubeFavorite(baseActivity, item);
                            ivFavorite.setImageResource(R.drawable.drive_mode_favorite_selected);
                            Toast.makeText(baseActivity, baseActivity.getString(R.string.list_audio_library_popup_love_msg), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });

        // Sets the initial icon from the stored mode. Any value other than 1 or 2 shows the "none"
        // icon.
        switch (setting.repeatMode) {
            case REPEAT_CURRENT:
                ivRepeat.setImageResource(R.drawable.drive_mode_repeate_one);
                break;
            case REPEAT_ALL:
                ivRepeat.setImageResource(R.drawable.drive_mode_repeate_all);
                break;
            default:
                ivRepeat.setImageResource(R.drawable.drive_mode_repeate_none);
                break;
        }

        ivRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Taps cycle NONE → CURRENT → ALL → NONE. Unknown values fall into default and
                    // move to CURRENT. The icon, the stored setting and the service are updated in
                    // that order.
                    switch (setting.repeatMode) {
                        case REPEAT_CURRENT:
                            ivRepeat.setImageResource(R.drawable.drive_mode_repeate_all);
                            setting.setRepeatMode(REPEAT_ALL);
                            mService.setRepeatMode(REPEAT_ALL);
                            break;
                        case REPEAT_ALL:
                            ivRepeat.setImageResource(R.drawable.drive_mode_repeate_none);
                            setting.setRepeatMode(REPEAT_NONE);
                            mService.setRepeatMode(REPEAT_NONE);
                            break;
                        default:
                            ivRepeat.setImageResource(R.drawable.drive_mode_repeate_one);
                            setting.setRepeatMode(REPEAT_CURRENT);
                            mService.setRepeatMode(REPEAT_CURRENT);
                            break;
                    }
                } catch (Exception ignored) {
                }
            }
        });

        // Previous goes to the YouTube player when the overlay is active, and otherwise to the
        // local service if there is one.
        ivPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (overlayServiceYoutube != null && overlayServiceYoutube.youtubePlayerViewExt != null) {
                        overlayServiceYoutube.youtubePlayerViewExt.prev();
                    } else {
                        if (mService != null) mService.prev();
                    }
                } catch (Exception ignored) {
                }
            }
        });

        // Next follows the same routing as previous.
        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (overlayServiceYoutube != null && overlayServiceYoutube.youtubePlayerViewExt != null) {
                        overlayServiceYoutube.youtubePlayerViewExt.next();
                    } else {
                        if (mService != null) mService.next();
                    }
                } catch (Exception ignored) {
                }
            }
        });

        // Toggles playback on whichever player is active. The icon is not changed here; it follows
        // the broadcasts and EventBus messages.
        btPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (overlayServiceYoutube != null && overlayServiceYoutube.youtubePlayerViewExt != null) {
                        // Only the PLAYING state leads to pause. Any other tracker state, such as
                        // paused, buffering or ended, leads to play.
                        if (overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                            overlayServiceYoutube.youtubePlayerViewExt.pause();
                        } else {
                            overlayServiceYoutube.youtubePlayerViewExt.play();
                        }
                    } else {
                        if (mService != null) {
                            // The local service decides between pause and play from its own
                            // isPlaying flag.
                            if (mService.isPlaying()) {
                                mService.pause();
                            } else {
                                mService.play();
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Refreshes labels, the favorite icon and the play or pause icon on each return to the screen.
     * This covers changes that happened while the receivers were unregistered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (overlayServiceYoutube != null && overlayServiceYoutube.youtubePlayerViewExt != null) {
                ResultYoutubeV3.Search item = application.getCurrentYoutubeItem();
                if (item != null) {
                    boolean isYoutubeFavorite = Playlist.checkYoutubeFavorite(baseActivity, item);
                    if (isYoutubeFavorite) {
                        ivFavorite.setImageResource(R.drawable.drive_mode_favorite_selected);
                    } else {
                        ivFavorite.setImageResource(R.drawable.drive_mode_favorite_unselect);
                    }
                    tvTitle.setText(item.getName());
                    // YouTube items supply no artist, so the artist label is cleared.
                    tvArtist.setText("");

                    if (overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                        btPlay.updateThumbnail(R.drawable.drive_mode_ic_pause);
                    } else {
                        btPlay.updateThumbnail(R.drawable.drive_mode_ic_play);
                    }
                }
            } else {
                if (mService != null) {
                    // Uses the same id lookup and "¥¥" split as the favorite button. A missing
                    // track throws, and the catch leaves the labels as they were.
                    AudioData audioData = DataHolderNew.listMusicById.get(mService.getAudioId());
                    String listId = application.appDatabase.playlistDao().getListFavorite();
                    if (!TextUtils.isEmpty(listId)) {
                        List<String> stringList = Arrays.asList(listId.split("¥¥"));
                        if (stringList.contains(audioData.getId() + "")) {
                            ivFavorite.setImageResource(R.drawable.drive_mode_favorite_selected);
                        } else {
                            ivFavorite.setImageResource(R.drawable.drive_mode_favorite_unselect);
                        }
                    } else {
                        ivFavorite.setImageResource(R.drawable.drive_mode_favorite_unselect);
                    }
                    tvTitle.setText(audioData.getDisplayName());
                    tvArtist.setText(audioData.getArtist());

                    // Shows the pause icon while playing and the play icon otherwise, so the icon
                    // offers the next action.
                    if (mService.isPlaying()) {
                        btPlay.updateThumbnail(R.drawable.drive_mode_ic_pause);
                    } else {
                        btPlay.updateThumbnail(R.drawable.drive_mode_ic_play);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The Handler is bound to the main looper, so updateTime runs on the UI thread and can
        // touch btPlay. The first run happens at once; later runs come every second.
        handler = new Handler(Looper.getMainLooper());
        handler.post(updateTime);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so play and pause broadcasts update
        // the screen only while it is visible.
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(onPlayerResume, new IntentFilter(MediaPlaybackService.Companion.getPLAY_ACTION()));
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(onPlayerPause, new IntentFilter(MediaPlaybackService.Companion.getPAUSE_ACTION()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The try keeps a failed unregister from interrupting onStop.
        try {
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerResume);
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerPause);
        } catch (Exception ignored) {
        }
    }

    /**
     * On a play broadcast, reloads the title, artist and favorite icon from the local service's
     * current track, then shows the pause icon. If any lookup throws, for example on a null
     * mService or an unknown id, the catch skips the rest, so the icon stays as it was.
     */
    private BroadcastReceiver onPlayerResume = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                AudioData audioData = DataHolderNew.listMusicById.get(mService.getAudioId());
                String listId = application.appDatabase.playlistDao().getListFavorite();
                if (!TextUtils.isEmpty(listId)) {
                    List<String> stringList = Arrays.asList(listId.split("¥¥"));
                    if (stringList.contains(audioData.getId() + "")) {
                        ivFavorite.setImageResource(R.drawable.drive_mode_favorite_selected);
                    } else {
                        ivFavorite.setImageResource(R.drawable.drive_mode_favorite_unselect);
                    }
                } else {
                    ivFavorite.setImageResource(R.drawable.drive_mode_favorite_unselect);
                }
                tvTitle.setText(audioData.getDisplayName());
                tvArtist.setText(audioData.getArtist());

                if (btPlay != null) {
                    btPlay.updateThumbnail(R.drawable.drive_mode_ic_pause);
                }
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * On a pause broadcast, only the button icon is switched to play; the labels stay as they are.
     */
    private BroadcastReceiver onPlayerPause = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (btPlay != null) {
                btPlay.updateThumbnail(R.drawable.drive_mode_ic_play);
            }
        }
    };

    /**
     * Runs on the main thread. Only the YouTube player state change action is handled here; other
     * actions go to the superclass alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(EventBusEvent event) {
        super.onMessageEvent(event);
        try {
            switch (event.getAction()) {
                case "action_youtube_player_state_change": {
                    // PLAYING shows the pause icon and refreshes the title. Every other state only
                    // shows the play icon.
                    if (event.getPlayerState() == PlayerConstants.PlayerState.PLAYING) {
                        if (btPlay != null) {
                            btPlay.updateThumbnail(R.drawable.drive_mode_ic_pause);
                        }

                        ResultYoutubeV3.Search item = application.getCurrentYoutubeItem();
                        // The icon is already updated when there is no current item; only the
                        // labels are skipped.
                        if (item == null) return;
                        tvTitle.setText(item.getName());
                        tvArtist.setText("");
                    } else {
                        if (btPlay != null) {
                            btPlay.updateThumbnail(R.drawable.drive_mode_ic_play);
                        }
                    }
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        // removeCallbacksAndMessages(null) drops any pending updateTime run. Setting handler to
        // null also stops a run already in progress from posting itself again.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
