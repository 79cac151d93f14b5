/*
 * Shows the playback service's current queue as a list the user can reorder, select from and save,
 * with play, next, previous, shuffle and repeat controls. onCreate builds currentList by matching
 * each queued id against DataHolderNew.listMusicAllSorted. It then wires the adapter callbacks,
 * the drag helper, the delete action, the transport buttons, the mode toggles and a
 * save-as-playlist dialog. currentList is the shared state: the adapter renders it, selection mode
 * flips its checked flags, and delete and save read it back into id arrays for the service or a
 * playlist. Receivers registered in onStart and removed in onStop keep the play icon and the
 * highlighted row in step with the service's broadcasts.
 */
package com.ixvodex.media.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.Log;
import com.huyanh.base.view.TextViewExt;
import com.musicplayer.mp3player.playermusic.R;
import com.ixvodex.media.adapter.PlayingListAdapter;
import com.ixvodex.media.adapter.PlayingListAdapterListener;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.AudioDataExt;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.utils.PlaylingListItemTouchHelper;

import java.util.ArrayList;

/**
 * Activity whose fields hold the views, adapter and service handle that the anonymous listeners
 * created in onCreate read and update.
 */
public class PlayingListActicity extends BaseActivity {
    private TextView tvTitle;
    private TextView tvDelete;
    private TextViewExt tvPlaylist;

    private RecyclerView rcView;
    private ImageView ivPlay, ivNext, ivPrev,ivMenuLeft;
    private ImageView ivShuffle, ivRepeat;

    private ItemTouchHelper itemTouchHelper;
    private PlayingListAdapter playingListAdapter;

    /**
     * Fetched once in onCreate from MusicUtils and used by every control and receiver. Only the
     * queue-loading and play-button paths check it for null; the other paths run inside catch
     * blocks.
     */
    private IMediaPlaybackService mService = null;

    /**
     * Codes compared against setting.shuffleMode and passed to the service. SHUFFLE_AUTO is drawn
     * and toggled exactly like SHUFFLE_NORMAL.
     */
    private final int SHUFFLE_NONE = 0, SHUFFLE_NORMAL = 1, SHUFFLE_AUTO = 2;
    /**
     * The repeat button cycles NONE to CURRENT to ALL and back to NONE, so a stored 0 becomes 1 on
     * the first tap and 2 on the second.
     */
    private final int REPEAT_NONE = 0, REPEAT_CURRENT = 1, REPEAT_ALL = 2;

    private App application;
    private Setting setting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure to load the setting is only logged so the screen still opens; setting then
        // stays null.
        application = (App) baseApplication;
        try {
            setting = Setting.getInstance(application.appDatabase.settingDao());
        } catch (Exception e) {
            Log.e("error get setting: " + e.getMessage());
        }

        setContentView(R.layout.activity_playing_list);
        tvTitle = findViewById(R.id.activity_playing_list_actionbar_tvTitle);
        tvTitle.setTypeface(baseApplication.baseTypeface.getMedium());
        rcView = findViewById(R.id.activity_playing_list_rcView);
        ivPlay = findViewById(R.id.activity_playing_list_controller_ivPlay);
        ivNext = findViewById(R.id.activity_playing_list_controller_ivNext);
        ivPrev = findViewById(R.id.activity_playing_list_controller_ivPrev);

        ivMenuLeft = findViewById(R.id.activity_playing_list_actionbar_ivMenuLeft);
        tvDelete = findViewById(R.id.activity_playing_list_actionbar_tvDelete);
        tvPlaylist = findViewById(R.id.activity_playing_list_actionbar_tvPlaylist);
        ivShuffle = findViewById(R.id.activity_playing_list_controller_ivShuffle);
        ivRepeat = findViewById(R.id.activity_playing_list_controller_ivRepeat);

        ivMenuLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mService = MusicUtils.INSTANCE.getSService();
        // The adapter is created while currentList is still empty; the queue is loaded into the
        // list below, before setAdapter attaches it.
        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
        rcView.setHasFixedSize(true);
        playingListAdapter = new PlayingListAdapter(baseActivity, currentList, new PlayingListAdapterListener() {
            @Override
            public void onClick(int position) {
                // Jumps the service to the tapped queue index first and only then moves the
                // highlight, so if the service call throws, the highlight is left where it was.
                try {
                    mService.setQueuePosition(position);
                    playingListAdapter.setCurrentPosition(position);
                    playingListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("error set new currentPosition: " + e.getMessage());
                }
            }

            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                itemTouchHelper.startDrag(viewHolder);
            }

            @Override
            public void onClickSelect(int position) {
                // Toggles the tapped row, then scans for any row still checked to decide whether
                // to enter or leave selection mode.
                currentList.get(position).setChecked(!currentList.get(position).isChecked());
                playingListAdapter.notifyDataSetChanged();

                // switch the action bar to selection mode while any item is checked
                boolean showDeletebtn = false;
                for (AudioDataExt a : currentList) {
                    if (a.isChecked()) {
                        showDeletebtn = true;
                        break;
                    }
                }
                if (showDeletebtn) {
                    if (baseApplication.isDarkTheme())
                        ivMenuLeft.setImageResource(R.drawable.playing_list_ic_unselected);
                    else
                        ivMenuLeft.setImageResource(R.drawable.playing_list_ic_unselected_dark);

                    // While any row is checked, the left icon checks every row instead of closing
                    // the screen.
                    ivMenuLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (AudioDataExt a : currentList) {
                                a.setChecked(true);
                            }
                            playingListAdapter.notifyDataSetChanged();
                        }
                    });
                    tvTitle.setText(getString(R.string.playing_list_unchecked));
                    // Tapping the title clears every check and then restores the normal action bar
                    // and count title.
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (AudioDataExt a : currentList) {
                                a.setChecked(false);
                            }
                            playingListAdapter.notifyDataSetChanged();
                            resetActionbar();
                        }
                    });
                    tvDelete.setVisibility(View.VISIBLE);
                    tvPlaylist.setVisibility(View.GONE);
                } else {
                    resetActionbar();
                }

            }
        });

        // Highlight and scroll index used when the service or its queue is missing, or when
        // loading throws.
        int position = 0;
        try {
            if (mService != null && mService.getQueue() != null) {
                // Each queued id is searched linearly in the library list, and ids with no match
                // are skipped. So currentList can be shorter than the queue: for queue [5, 9, 7]
                // with 9 absent there are two rows, while queue position 2 still names the third
                // queue entry.
                long[] listId = mService.getQueue();
                for (long id : listId) {
                    for (AudioData modelAudio : DataHolderNew.listMusicAllSorted) {
                        if (modelAudio.getId() == id) {
                            currentList.add(new AudioDataExt(modelAudio, false));
                            break;
                        }
                    }
                }
                // The service's own queue position drives both the highlight and the initial
                // scroll.
                position = mService.getQueuePosition();
                if (mService.isPlaying()) {
                    ivPlay.setImageResource(R.drawable.ext_ic_media_pause);
                    playingListAdapter.setPlaying(true);
                } else {
                    ivPlay.setImageResource(R.drawable.ext_ic_media_play);
                    playingListAdapter.setPlaying(false);
                }
            }
        } catch (Exception e) {
            Log.e("error gen current list audioData: " + e.getMessage());
        }

        // Called after loading so the title shows the number of rows actually found.
        genTitle();
        playingListAdapter.setCurrentPosition(position);

        rcView.setAdapter(playingListAdapter);
        rcView.scrollToPosition(position);

        final PlaylingListItemTouchHelper playlingListItemTouchHelper = new PlaylingListItemTouchHelper(new PlaylingListItemTouchHelper.PlaylingListItemTouchHelperListener() {
            @Override
            public void onMove(int adapterPosition, int targetPosition) {
                // The move is applied to the service queue first. The highlight is then re-read
                // from the service so the playing row keeps its mark, and only after that is the
                // adapter's row moved.
                try {
                    mService.moveQueueItem(adapterPosition, targetPosition);
                    playingListAdapter.setCurrentPosition(mService.getQueuePosition());

                    playingListAdapter.onItemMove(adapterPosition, targetPosition);
                } catch (Exception e) {
                    Log.e("error move item: " + e.getMessage());
                }
            }

            @Override
            public void onDelete(int position) {
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The playing track's id is captured before any rows are removed, so its new
                    // index can be found afterwards.
                    long id = mService.getAudioId();
                    // The index only advances when nothing is removed, because a removal shifts
                    // the next row into slot i. For flags [checked, checked, unchecked], index 0
                    // is removed twice and then the last row is kept.
                    for (int i = 0; i < currentList.size(); ) {
                        if (currentList.get(i).isChecked())
                            currentList.remove(i);
                        else i++;
                    }

                    // Rebuilds the queue as ids in on-screen order. pos is the playing id's new
                    // index: remaining ids [3, 8, 4] with playing id 8 give pos 1. If the playing
                    // track itself was removed, pos stays -1 and is passed on as is.
                    if (currentList.size() > 0) {
                        long[] list = new long[currentList.size()];
                        int pos = -1;
                        for (int i = 0; i < currentList.size(); i++) {
                            list[i] = currentList.get(i).getAudioData().getId();
                            if (list[i] == id)
                                pos = i;
                        }
                        playingListAdapter.setCurrentPosition(pos);
                        mService.enqueueNoAction(list, pos);
                    } else {
                        // everything was removed: keep only the track that was playing
                        long[] list = new long[1];
                        // currentList stays empty in this branch, even though the service queue
                        // keeps this one id.
                        list[0] = id;
                        mService.enqueueNoAction(list, 0);
                    }

                    playingListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("error delete playinglist " + e.getMessage());
                }

                // Runs outside the try block, so the action bar returns to normal even when a
                // service call failed.
                resetActionbar();
            }
        });

        // onStartDrag reads this field, so drags only work once it is assigned here, after the
        // adapter is attached.
        itemTouchHelper = new ItemTouchHelper(playlingListItemTouchHelper);
        itemTouchHelper.attachToRecyclerView(rcView);


        // The icon is not changed here; the play and pause receivers update it when the service
        // broadcasts.
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mService != null) {
                        if (mService.isPlaying()) {
                            mService.pause();
                        } else {
                            mService.play();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });

        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mService.next();
                } catch (Exception ignored) {
                }
            }
        });

        ivPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mService.prev();
                } catch (Exception ignored) {
                }
            }
        });

        // Without a loaded setting, the shuffle and repeat buttons keep their layout icons and get
        // no listener.
        if (setting != null) {
            // Both shuffle states show the random icon, so to the user the button is a plain
            // on/off toggle.
            switch (setting.shuffleMode) {
                case SHUFFLE_NONE:
                    ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
                    break;
                case SHUFFLE_AUTO:
                case SHUFFLE_NORMAL:
                    ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
                    break;
            }
            ivShuffle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon and stored setting change before the service is told, so if the
                    // service call throws, the screen and saved mode still switch.
                    switch (setting.shuffleMode) {
                        case SHUFFLE_NONE:
                            ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
                            setting.setShuffleMode(SHUFFLE_NORMAL);
                            try {
                                mService.setShuffleMode(SHUFFLE_NORMAL);
                            } catch (Exception ignored) {
                            }
                            break;
                        case SHUFFLE_AUTO:
                        case SHUFFLE_NORMAL:
                            ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
                            setting.setShuffleMode(SHUFFLE_NONE);
                            try {
                                mService.setShuffleMode(SHUFFLE_NONE);
                            } catch (Exception ignored) {
                            }
                            break;
                    }
                }
            });

            switch (setting.repeatMode) {
                case REPEAT_NONE:
                    ivRepeat.setImageResource(R.drawable.ext_ic_media_no_loop);
                    break;
                case REPEAT_CURRENT:
                    ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_one);
                    break;
                case REPEAT_ALL:
                    ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_all);
                    break;
            }
            ivRepeat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A stored value outside the three known codes matches no case, and taps then
                    // do nothing.
                    switch (setting.repeatMode) {
                        case REPEAT_ALL:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_no_loop);
                            setting.setRepeatMode(REPEAT_NONE);
                            try {
                                mService.setRepeatMode(REPEAT_NONE);
                            } catch (Exception ignored) {
                            }
                            break;
                        case REPEAT_CURRENT:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_all);
                            setting.setRepeatMode(REPEAT_ALL);
                            try {
                                mService.setRepeatMode(REPEAT_ALL);
                            } catch (Exception ignored) {
                            }
                            break;
                        case REPEAT_NONE:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_one);
                            setting.setRepeatMode(REPEAT_CURRENT);
                            try {
                                mService.setRepeatMode(REPEAT_CURRENT);
                            } catch (Exception ignored) {
                            }
                            break;
                    }
                }
            });
        }

        // Only the light theme recolours the action bar texts; the dark theme keeps the layout
        // colours.
        if (baseApplication.isDarkTheme())
            ivMenuLeft.setImageResource(R.drawable.ic_close_white_48dp);
        else {
            ivMenuLeft.setImageResource(R.drawable.ic_close_dark_48dp);
            tvTitle.setTextColor(baseApplication.getColorDark());
            tvDelete.setTextColor(baseApplication.getColorDark());
            tvPlaylist.setTextColor(baseApplication.getColorDark());
        }

        tvPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCancelable(false) blocks back and outside taps, so Cancel and a valid Done
                // are the only ways to close the dialog.
                final AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                builder.setCancelable(false);
                View customLayout = getLayoutInflater().inflate(R.layout.view_dialog_add, null);
                builder.setView(customLayout);
                final EditText et = customLayout.findViewById(R.id.view_dialog_add_etName);
                final TextView tvCancel = customLayout.findViewById(R.id.view_dialog_add_tvCancel);
                final TextView tvDone = customLayout.findViewById(R.id.view_dialog_add_tvDone);
                // This local tvTitle hides the action bar field, so only the dialog's title is
                // cleared here.
                TextView tvTitle = customLayout.findViewById(R.id.view_dialog_add_tvTitle);

                tvTitle.setText("");
                tvDone.setText(getString(R.string.done));
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                        alertDialog.dismiss();
                    }
                });

                tvDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty name shows a toast and keeps the dialog open. Whitespace-only
                        // names pass, because TextUtils.isEmpty checks only for zero length.
                        if (TextUtils.isEmpty(et.getText().toString())) {
                            Toast.makeText(baseActivity, getString(R.string.play_list_add_et_null), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Playlist playlist = new Playlist();
                        playlist.setName(et.getText().toString());
                        playlist.setYoutubePlaylist(false);

                        // The row is inserted first so the playlist carries its database id and
                        // DAO before it is registered in the shared Playlist collection and gets
                        // its tracks appended.
                        playlist.id = application.appDatabase.playlistDao().insert(playlist);
                        playlist.playlistDao = application.appDatabase.playlistDao();
                        Playlist.getInstance(playlist.playlistDao, baseActivity).add(playlist);

                        // Ids are taken in the current on-screen order, and rows that are checked
                        // are included like any other.
                        long[] ids = new long[currentList.size()];
                        for (int i = 0; i < ids.length; i++) {
                            ids[i] = currentList.get(i).getAudioData().getId();
                        }
                        playlist.append(ids);

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                        alertDialog.dismiss();

                        Toast.makeText(baseActivity, getString(R.string.list_audio_library_popup_created_playlist) + " " + et.getText().toString(), Toast.LENGTH_SHORT).show();
                    }
                });

                // Focuses the name field and forces the keyboard open so typing can start at once;
                // both dialog buttons hide it before dismissing.
                et.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }

    /**
     * Restores the close icon and back action, recounts the title, and swaps Delete for Playlist.
     * It does not clear checked flags, so each caller clears or removes them first.
     */
    private void resetActionbar() {
        if (baseApplication.isDarkTheme())
            ivMenuLeft.setImageResource(R.drawable.ic_close_white_48dp);
        else
            ivMenuLeft.setImageResource(R.drawable.ic_close_dark_48dp);
        ivMenuLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        genTitle();
        tvDelete.setVisibility(View.GONE);
        tvPlaylist.setVisibility(View.VISIBLE);
    }

    /**
     * The resume and pause receivers set the icon and adapter state from the broadcast alone,
     * without asking the service.
     */
    private BroadcastReceiver onPlayerResume = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ivPlay != null)
                ivPlay.setImageResource(R.drawable.ext_ic_media_pause);
            if (playingListAdapter != null) {
                playingListAdapter.setPlaying(true);
                playingListAdapter.notifyDataSetChanged();
            }
        }
    };
    private BroadcastReceiver onPlayerPause = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ivPlay != null)
                ivPlay.setImageResource(R.drawable.ext_ic_media_play);
            if (playingListAdapter != null) {
                playingListAdapter.setPlaying(false);
                playingListAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Next and previous broadcasts re-read the queue position from the service to move the
     * highlight; they do not reload currentList.
     */
    private BroadcastReceiver onPlayerNext = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                playingListAdapter.setCurrentPosition(mService.getQueuePosition());
                playingListAdapter.notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }
    };
    private BroadcastReceiver onPlayerPrev = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                playingListAdapter.setCurrentPosition(mService.getQueuePosition());
                playingListAdapter.notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // Registered in onStart and removed in onStop, so service broadcasts reach this screen
        // only while it is visible.
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(onPlayerResume, new IntentFilter(MediaPlaybackService.Companion.getPLAY_ACTION()));
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(onPlayerPause, new IntentFilter(MediaPlaybackService.Companion.getPAUSE_ACTION()));
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(onPlayerNext, new IntentFilter(MediaPlaybackService.Companion.getNEXT_ACTION()));
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(onPlayerPrev, new IntentFilter(MediaPlaybackService.Companion.getPREVIOUS_ACTION()));


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering is wrapped so that an exception from the manager cannot disrupt stopping.
        try {
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerResume);
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerPause);
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerNext);
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerPrev);
        } catch (Exception ignored) {
        }
    }

    /**
     * Rows shown by the adapter, in the order used for the id arrays sent to the service or to a
     * new playlist. Its size feeds the title. It is initialised at declaration, so it exists
     * before onCreate runs even though it is declared last.
     */
    private ArrayList<AudioDataExt> currentList = new ArrayList<>();

    // the title string holds "xxxxxx" as a placeholder for the track count
    private void genTitle() {
        tvTitle.setText(getString(R.string.playing_list_title).replace("xxxxxx", currentList.size() + ""));
    }
}
