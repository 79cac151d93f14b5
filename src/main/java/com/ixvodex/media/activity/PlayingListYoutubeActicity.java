/*
 * Shows and edits the YouTube play queue that App holds, as a list of ItemYoutubeExt rows that add
 * a checked flag to each ResultYoutubeV3.Search. The screen is built only while
 * OverlayServiceYoutube's static instance and its player view exist; otherwise onCreate closes it
 * at once. Tapping a row stores the new index in App and starts the overlay service, and dragging
 * reorders App's list while keeping its current index on the same video. Checking rows switches
 * the action bar into a selection mode whose delete action rebuilds App's list from the rows left.
 * Transport, shuffle and repeat buttons drive the overlay player and Setting, event-bus state
 * changes refresh the play icon, and the playlist action saves the rows as a new Playlist.
 */
package com.ixvodex.media.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.util.Log;
import com.huyanh.base.view.TextViewExt;
import com.musicplayer.mp3player.playermusic.R;
import com.ixvodex.media.adapter.PlayingListAdapterListener;
import com.ixvodex.media.adapter.PlayingListYoutubeAdapter;
import com.ixvodex.media.app.App;
import com.ixvodex.media.models.ItemYoutubeExt;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.utils.PlaylingListItemTouchHelper;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayingListYoutubeActicity extends BaseActivity {
    private ImageView ivPlay;
    private ImageView ivNext;
    private ImageView ivPrev;
    private ImageView ivMenuLeft;
    private ImageView ivShuffle;
    private ImageView ivRepeat;
    private TextView tvTitle;
    private TextView tvDelete;
    private TextViewExt tvPlaylist;
    private RecyclerView rcView;

    private PlayingListYoutubeAdapter playingListAdapter;

    /**
     * These match the values kept in Setting.shuffleMode. NORMAL and AUTO show the same random
     * icon, and a tap from either one goes back to NONE.
     */
    private final int SHUFFLE_NONE = 0;
    private final int SHUFFLE_NORMAL = 1;
    private final int SHUFFLE_AUTO = 2;
    /**
     * These match Setting.repeatMode. The repeat button cycles them NONE to CURRENT to ALL and
     * back to NONE.
     */
    private final int REPEAT_NONE = 0;
    private final int REPEAT_CURRENT = 1;
    private final int REPEAT_ALL = 2;

    /**
     * Built once in onCreate from App's list, with every row unchecked. The same instance is
     * handed to the adapter, so rows removed here by the delete handler are what the adapter shows
     * after notifyDataSetChanged.
     */
    private ArrayList<ItemYoutubeExt> currentList = new ArrayList<>();

    private App application;
    /**
     * Assigned near the end of onCreate. The adapter's onStartDrag callback reads it only when a
     * drag begins, and by then it is set.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Stays null if loading the setting throws. The shuffle and repeat buttons then get no icon
     * and no click listener.
     */
    private Setting setting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (App) getApplication();
        // A failure here is only logged, so the rest of the screen still builds without settings.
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
        // Every list, listener and control below depends on the overlay player being alive. If it
        // is not, the else branch calls onBackPressed and nothing is bound.
        if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
            for (ResultYoutubeV3.Search search : application.getYoutubeList())
                currentList.add(new ItemYoutubeExt(search, false));

            rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
            rcView.setHasFixedSize(true);
            // The listener's three callbacks handle row taps, drag handles and check-box taps.
            playingListAdapter = new PlayingListYoutubeAdapter(baseActivity, currentList, new PlayingListAdapterListener() {
                @Override
                public void onClick(int position) {
                    // The index is stored in App before the service is started. The adapter
                    // highlight is updated at the same time, so the row changes at once without
                    // waiting for a player event.
                    try {
                        application.setPositionCurrentYoutube(position);
                        playingListAdapter.setCurrentPosition(position);
                        playingListAdapter.notifyDataSetChanged();
                        Intent overlayService = new Intent(baseActivity, OverlayServiceYoutube.class);
                        startService(overlayService);
                    } catch (Exception e) {
                        Log.e("error set new currentPosition: " + e.getMessage());
                    }
                }

                @Override
                public void onStartDrag(RecyclerView.ViewHolder holder) {
                    itemTouchHelper.startDrag(holder);
                }

                @Override
                public void onClickSelect(int pos) {
                    // Toggles the tapped row, then scans for any row still checked. The first hit
                    // is enough to put the action bar in selection mode, so the loop breaks there.
                    // If the scan finds none, resetActionbar restores normal mode.
                    boolean isSelected = false;
                    currentList.get(pos).setChecked(!currentList.get(pos).isChecked());
                    playingListAdapter.notifyDataSetChanged();
                    for (ItemYoutubeExt item : currentList) {
                        if (item.isChecked()) {
                            isSelected = true;
                            // change action bar item
                            if (baseApplication.isDarkTheme()) {
                                ivMenuLeft.setImageResource(R.drawable.playing_list_ic_unselected);
                            } else {
                                ivMenuLeft.setImageResource(R.drawable.playing_list_ic_unselected_dark);
                            }
                            // In selection mode the left icon checks every row. The action bar is
                            // left as it is, since it is already in selection mode.
                            ivMenuLeft.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    for (ItemYoutubeExt youtubeExt : currentList) {
                                        youtubeExt.setChecked(true);
                                    }
                                    playingListAdapter.notifyDataSetChanged();
                                }
                            });
                            tvTitle.setText(getString(R.string.playing_list_unchecked));
                            // The title becomes an "uncheck all" action: it clears every flag and
                            // then returns the action bar to normal mode.
                            tvTitle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    for (ItemYoutubeExt youtubeExt : currentList) {
                                        youtubeExt.setChecked(false);
                                    }
                                    playingListAdapter.notifyDataSetChanged();
                                    resetActionbar();
                                }
                            });
                            tvDelete.setVisibility(View.VISIBLE);
                            tvPlaylist.setVisibility(View.GONE);
                            break;
                        }
                    }
                    if (!isSelected)
                        resetActionbar();
                }
            });
            // Sets the starting play icon from the tracker. Any state other than PLAYING, such as
            // PAUSED or buffering, shows the play icon.
            try {
                if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                    ivPlay.setImageResource(R.drawable.ext_ic_media_pause);
                    playingListAdapter.setPlaying(true);
                } else {
                    ivPlay.setImageResource(R.drawable.ext_ic_media_play);
                    playingListAdapter.setPlaying(false);
                }
            } catch (Exception e) {
                Log.e("error gen current list audioData: " + e.getMessage());
            }
            genTitle();
            // The highlight is set before setAdapter so the first bind already marks the current
            // row, and the list then scrolls to it.
            playingListAdapter.setCurrentPosition(application.getPositionCurrentYoutube());
            rcView.setAdapter(playingListAdapter);
            rcView.scrollToPosition(application.getPositionCurrentYoutube());

            PlaylingListItemTouchHelper playlingListItemTouchHelper = new PlaylingListItemTouchHelper(new PlaylingListItemTouchHelper.PlaylingListItemTouchHelperListener() {
                @Override
                public void onMove(int fromPosition, int toPosition) {
                    // Items are moved by swapping neighbours in App's list, one step at a time.
                    // The current index is then shifted so it still points at the same video.
                    // Moving down from 1 to 3 swaps (1,2) then (2,3): a current index of 1 becomes
                    // 3, 2 becomes 1, 3 becomes 2, and 0 stays 0.
                    try {
                        int currentPosition = application.getPositionCurrentYoutube();
                        Log.i("old currentPosition: " + currentPosition);
                        if (fromPosition < toPosition) {
                            for (int i = fromPosition; i < toPosition; i++) {
                                Collections.swap(application.getYoutubeList(), i, i + 1);
                            }
                            if (currentPosition == fromPosition)
                                currentPosition = toPosition;
                            else {
                                if (currentPosition >= fromPosition && currentPosition <= toPosition)
                                    currentPosition = currentPosition - 1;
                            }
                        } else {
                            // Moving up from 3 to 1 swaps (3,2) then (2,1): a current index of 3
                            // becomes 1, 1 becomes 2, 2 becomes 3, and anything outside 1..3
                            // stays.
                            for (int i = fromPosition; i > toPosition; i--) {
                                Collections.swap(application.getYoutubeList(), i, i - 1);
                            }
                            if (currentPosition == fromPosition)
                                currentPosition = toPosition;
                            else {
                                if (currentPosition >= toPosition && currentPosition <= fromPosition)
                                    currentPosition = currentPosition + 1;
                            }
                        }
                        Log.v("new currentPosition: " + currentPosition);
                        application.setPositionCurrentYoutube(currentPosition);
                        playingListAdapter.setCurrentPosition(application.getPositionCurrentYoutube());
                        // App's list is reordered above; the adapter's own reordering of its rows
                        // is left to onItemMove.
                        playingListAdapter.onItemMove(fromPosition, toPosition);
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
                        // The playing item is captured before any row is removed, so it can be
                        // found again in the list that remains.
                        ResultYoutubeV3.Search currentItem = application.getCurrentYoutubeItem();
                        int i = 0;
                        // Removes rows in place and moves on only past kept rows, so neighbouring
                        // checked rows are not skipped. With rows 1 and 2 checked, removing row 1
                        // shifts the old row 2 into index 1, which is checked and removed on the
                        // next pass.
                        while (i < currentList.size()) {
                            if (currentList.get(i).isChecked())
                                currentList.remove(i);
                            else
                                i++;
                        }
                        if (currentList.size() > 0) {
                            ArrayList<ResultYoutubeV3.Search> searchList = new ArrayList<>();
                            int newPosition = -1;
                            // Copies the rows that remain into a fresh list and finds the playing
                            // video by video_id. The loop does not break, so if the same id
                            // appears twice, the last match wins.
                            for (int j = 0; j < currentList.size(); j++) {
                                searchList.add(currentList.get(j).getItem());
                                if (currentItem.getVideo_id().equals(currentList.get(j).getItem().getVideo_id())) {
                                    newPosition = j;
                                }
                            }
                            // If the playing video was deleted, App restarts at index 0, while the
                            // adapter is given -1, so no row is highlighted.
                            if (newPosition != -1)
                                application.setupYoutubeList(searchList, newPosition);
                            else
                                application.setupYoutubeList(searchList, 0);
                            playingListAdapter.setCurrentPosition(newPosition);
                        } else {
                            // When every row was checked, the application list is rebuilt from the
                            // playing video alone, so it never becomes empty, and so is the shown list.
                            ArrayList<ResultYoutubeV3.Search> searchList = new ArrayList<>();
                            searchList.add(currentItem);
                            currentList.add(new ItemYoutubeExt(currentItem, false));
                            application.setupYoutubeList(searchList, 0);
                            playingListAdapter.setCurrentPosition(0);
                        }
                        playingListAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.e("error delete playinglist " + e.getMessage());
                    }
                    // Runs even when the block above throws, so the action bar always leaves
                    // selection mode after a delete attempt.
                    resetActionbar();
                }
            });
            itemTouchHelper = new ItemTouchHelper(playlingListItemTouchHelper);
            itemTouchHelper.attachToRecyclerView(rcView);

            ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only PLAYING and PAUSED are toggled; in any other state a tap does nothing.
                    // The icon is not changed here but when the player's state-change event
                    // arrives.
                    try {
                        if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                            if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                                OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.pause();
                            } else if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PAUSED) {
                                OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.play();
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            });
            ivNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Skipping is left to the player view. Any exception, for instance when
                        // the service has gone, is ignored.
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.next();
                    } catch (Exception ex) {

                    }
                }
            });
            ivPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.prev();
                    } catch (Exception ex) {

                    }
                }
            });

            if (setting != null) {
                // Sets the starting shuffle icon. A value outside the three constants leaves the
                // layout's default icon.
                switch (setting.shuffleMode) {
                    case SHUFFLE_NONE:
                        ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
                        break;
                    case SHUFFLE_NORMAL:
                    case SHUFFLE_AUTO:
                        ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
                        break;
                }
                ivShuffle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips between off and random and writes the new mode through
                        // setShuffleMode. From AUTO it also goes to NONE.
                        switch (setting.shuffleMode) {
                            case SHUFFLE_NONE:
                                ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
                                setting.setShuffleMode(SHUFFLE_NORMAL);
                                break;
                            case SHUFFLE_NORMAL:
                            case SHUFFLE_AUTO:
                                ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
                                setting.setShuffleMode(SHUFFLE_NONE);
                                break;
                        }
                    }
                });

                // Sets the starting repeat icon from the stored mode.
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
                        // Each tap advances one step in the NONE, CURRENT, ALL cycle and stores it
                        // with setRepeatMode.
                        switch (setting.repeatMode) {
                            case REPEAT_NONE:
                                ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_one);
                                setting.setRepeatMode(REPEAT_CURRENT);
                                break;
                            case REPEAT_CURRENT:
                                ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_all);
                                setting.setRepeatMode(REPEAT_ALL);
                                break;
                            case REPEAT_ALL:
                                ivRepeat.setImageResource(R.drawable.ext_ic_media_no_loop);
                                setting.setRepeatMode(REPEAT_NONE);
                                break;
                        }
                    }
                });
            }

            // change actionbar theme
            if (baseApplication.isDarkTheme()) {
                ivMenuLeft.setImageResource(R.drawable.ic_close_white_48dp);
            } else {
                // The light theme also needs dark text on the action bar; the dark theme keeps the
                // layout's colours.
                ivMenuLeft.setImageResource(R.drawable.ic_close_dark_48dp);
                tvTitle.setTextColor(baseApplication.getColorDark());
                tvDelete.setTextColor(baseApplication.getColorDark());
                tvPlaylist.setTextColor(baseApplication.getColorDark());
            }

            tvPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog cannot be cancelled, so only Cancel or a successful Done closes
                    // it. The layout's unselect-all label is blanked because it has no use here.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(baseActivity);
                    dialog.setCancelable(false);
                    LayoutInflater inflater = getLayoutInflater();
                    View viewAdd = inflater.inflate(R.layout.view_dialog_add, null);
                    dialog.setView(viewAdd);
                    final EditText et = viewAdd.findViewById(R.id.view_dialog_add_etName);
                    TextView tvCancel = viewAdd.findViewById(R.id.view_dialog_add_tvCancel);
                    TextView tvDone = viewAdd.findViewById(R.id.view_dialog_add_tvDone);
                    TextView tvUnselectAll = viewAdd.findViewById(R.id.view_dialog_add_tvUnselectAll);
                    tvUnselectAll.setText("");
                    tvDone.setText(getString(R.string.done));
                    TextViewExt tvTitleAdd = viewAdd.findViewById(R.id.view_dialog_add_tvTitle);
                    tvTitleAdd.setText(getString(R.string.play_list_add_youtube));
                    final AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InputMethodManager imm = (InputMethodManager) PlayingListYoutubeActicity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                            alertDialog.dismiss();
                        }
                    });
                    tvDone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty name only shows a toast, and the dialog stays open for
                            // another try.
                            if (TextUtils.isEmpty(et.getText().toString()))
                                Toast.makeText(baseActivity, getString(R.string.play_list_add_et_null), Toast.LENGTH_SHORT).show();
                            else {
                                // The playlist row is inserted first so the id returned by the DAO
                                // can be stored on the object. Then it is registered with the
                                // Playlist singleton, and only then are the rows of currentList
                                // added to it in their list order.
                                final Playlist playlist = new Playlist();
                                playlist.setName(et.getText().toString());
                                playlist.setYoutubePlaylist(true);
                                playlist.id = application.appDatabase.playlistDao().insert(playlist);
                                playlist.playlistDao = application.appDatabase.playlistDao();
                                Playlist.getInstance(playlist.playlistDao, baseActivity).add(playlist);
                                ArrayList<ResultYoutubeV3.Search> items = new ArrayList<>();
                                for (ItemYoutubeExt x : currentList) {
                                    items.add(x.getItem());
                                }
                                playlist.addYoutubeItems(baseActivity, items);
                                InputMethodManager imm = (InputMethodManager) PlayingListYoutubeActicity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                                alertDialog.dismiss();
                                Toast.makeText(baseActivity, getString(R.string.list_audio_library_popup_created_playlist) + " " + et.getText().toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // The keyboard is forced open when the dialog appears, so both Cancel and Done
                    // hide it again with the field's window token.
                    et.requestFocus();
                    InputMethodManager imgr = (InputMethodManager) PlayingListYoutubeActicity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            });

        } else {
            onBackPressed();
        }
    }

    /**
     * Returns the action bar to normal mode. The left icon becomes close again, its click goes
     * back, the title shows the queue count again, delete is hidden and the playlist action is
     * shown.
     */
    private void resetActionbar() {
        // change actionbar item
        if (baseApplication.isDarkTheme()) {
            ivMenuLeft.setImageResource(R.drawable.ic_close_white_48dp);
        } else {
            ivMenuLeft.setImageResource(R.drawable.ic_close_dark_48dp);
        }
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

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only the YouTube state-change action is handled; other actions are left to the base class.
     * The current index is read again from App on every event, so a track changed by the service
     * is highlighted here too.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent eventBusEvent) {
        super.onMessageEvent(eventBusEvent);
        try {
            switch (eventBusEvent.getAction()) {
                // youtube player
                case "action_youtube_player_state_change":
                    if (eventBusEvent.getPlayerState() == PlayerConstants.PlayerState.PLAYING) {
                        ivPlay.setImageResource(R.drawable.ext_ic_media_pause);
                        playingListAdapter.setPlaying(true);
                    } else {
                        ivPlay.setImageResource(R.drawable.ext_ic_media_play);
                        playingListAdapter.setPlaying(false);
                    }
                    playingListAdapter.setCurrentPosition(application.getPositionCurrentYoutube());
                    playingListAdapter.notifyDataSetChanged();
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the "xxxxxx" placeholder in the title string with the size of App's list, not
     * currentList. With 12 videos queued, the placeholder becomes "12".
     */
    private void genTitle() {
        tvTitle.setText(getString(R.string.playing_list_title).replace("xxxxxx", "" + application.getYoutubeList().size()));
    }
}
