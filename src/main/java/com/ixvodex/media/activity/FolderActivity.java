/*
 * Lists music folders, one row per folder with its songs, and lets the user search them, open one,
 * or play a random song from a random folder. LoadAsync builds the rows off the main thread from
 * DataHolderNew.getListMusicByFolder and fills two shared lists. listAll holds every folder.
 * listUsing is what the adapter shows: either a copy of listAll or the latest SearchAsync result.
 * A pull-to-refresh first reloads DataHolderNew when both storage permissions are granted and then
 * runs LoadAsync; an "action_gen_new_data" event runs LoadAsync directly. Other events fade a
 * dimming backdrop in and out around the row popup, and back first tries to close that popup.
 */
package com.ixvodex.media.activity;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.view.TextViewExt;
import com.musicplayer.mp3player.playermusic.R;
import com.ixvodex.media.adapter.ListAudioView234Adapter;
import com.ixvodex.media.adapter.ListAudioView234AdapterListener;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.ItemHome234;
import com.ixvodex.media.manager.PopupWindowExt;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.DataHolderNewListener;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.utils.HomeListItemDecoration;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FolderActivity extends BaseActivity {
    private App application;
    /**
     * Every folder row from the last load, sorted by name ignoring case; only
     * LoadAsync.onPostExecute refills it.
     */
    private ArrayList<ItemHome234> listAll = new ArrayList<>();
    /**
     * The list object the adapter was built on; it is cleared and refilled in place and never
     * replaced, so the adapter keeps seeing the same object.
     */
    private ArrayList<ItemHome234> listUsing = new ArrayList<>();
    private ListAudioView234Adapter listAudio234Adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextViewExt tvTitle, tvNoData;
    private ImageView ivSearch;
    private RecyclerView rcView;
    private AppCompatEditText etSearch;
    private View bgPopupWindow;

    /**
     * True while the shuffle button is sliding, so scroll events during the 400 ms slide are
     * ignored and do not start a second animation.
     */
    private boolean isRunningAnimation = false;
    private ImageView ivShuffle;
    /**
     * The latest search task, kept so that a newer key or an empty key can cancel it; a cancelled
     * AsyncTask does not run onPostExecute, so its result cannot overwrite listUsing.
     */
    private SearchAsync asyncSearch = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (App) baseApplication;

        setContentView(R.layout.activity_folder);

        bgPopupWindow = findViewById(R.id.activity_folder_bgPopupWindow);

        etSearch = findViewById(R.id.activity_folder_actionbar_etSearch);
        tvTitle = findViewById(R.id.activity_folder_actionbar_tvTitle);
        ivSearch = findViewById(R.id.activity_folder_actionbar_ivSearch);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field's focus tells which way the button acts: focused means search is open,
                // so the tap closes it, and clearing focus makes the focus listener swap the icon
                // back.
                if (etSearch.hasFocus()) {
                    etSearch.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.VISIBLE);
                    etSearch.clearFocus();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rcView.getWindowToken(), 0);
                } else {
                    etSearch.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.GONE);
                    etSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });

        // Keeps the icon and the title in step with the field's focus, so closing search with the
        // keyboard action ends in the same state as closing it with the button.
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ivSearch.setImageResource(R.drawable.ic_close_white_48dp);
                    etSearch.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.GONE);
                } else {
                    ivSearch.setImageResource(R.drawable.ic_search_white_48dp);
                    etSearch.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.VISIBLE);
                }
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text changes made while the field is not focused start no search.
                if (etSearch.isFocused()) {
                    // The key goes through the same lowercasing and removeAccent as the folder
                    // names in SearchAsync, so case and accents do not affect matching.
                    String key = BaseUtil.removeAccent(etSearch.getText().toString().toLowerCase());
                    // An empty key restores the full list at once, without a background task, and
                    // cancels a pending search so that its result cannot replace the full list.
                    if (key.isEmpty()) {
                        if (asyncSearch != null) asyncSearch.cancel(true);
                        listUsing.clear();
                        listUsing.addAll(listAll);
                        listAudio234Adapter.notifyDataSetChanged();
                        tvNoData.setVisibility(View.GONE);
                    } else {
                        // Any running search is cancelled before a new one starts, so only the
                        // newest key's result reaches the list.
                        if (asyncSearch != null && !asyncSearch.isCancelled())
                            asyncSearch.cancel(true);
                        asyncSearch = new SearchAsync();
                        asyncSearch.execute(key);
                    }
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's search action hides the field but leaves the filtered rows on
                // screen, since listUsing is not touched here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    etSearch.clearFocus();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rcView.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.activity_folder_actionbar_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ivShuffle = findViewById(R.id.activity_folder_ivShuffle);

        tvNoData = findViewById(R.id.activity_folder_tvNoData);

        rcView = findViewById(R.id.activity_folder_rcView);
        swipeRefreshLayout = findViewById(R.id.activity_folder_swipeRefresh);
        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));

        rcView.addItemDecoration(new HomeListItemDecoration(baseActivity));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both read and write storage permissions must be granted; otherwise the spinner
                // started by the pull stops at once and nothing is reloaded.
                if (ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    DataHolderNew.load(baseActivity, application.appDatabase, new DataHolderNewListener() {
                        @Override
                        public void onLoaded() {
                            // execute is posted with runOnUiThread because an AsyncTask must be
                            // started on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new LoadAsync(FolderActivity.this).execute();
                                }
                            });
                        }
                    });
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // The adapter holds listUsing, so each refill of that list followed by
        // notifyDataSetChanged updates the rows. A row tap opens ListMusicActivity for that folder
        // by its name, and the more button shows the popup anchored to the list.
        listAudio234Adapter = new ListAudioView234Adapter(baseActivity, listUsing, ListMusicActivity.TYPE_FOLDER,
                new ListAudioView234AdapterListener() {
                    @Override
                    public void onClick(ItemHome234 data) {
                        Intent intent = new Intent(baseActivity, ListMusicActivity.class);
                        intent.putExtra("type", ListMusicActivity.TYPE_FOLDER);
                        intent.putExtra("name", data.getName());
                        startActivity(intent);
                    }

                    @Override
                    public void onClickMore(ItemHome234 data) {
                        PopupWindowExt.show(FolderActivity.this, data, rcView);
                    }
                });
        rcView.setAdapter(listAudio234Adapter);

        rcView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down (dy > 0) slides the shuffle button out; any other scroll,
                // including dy of 0, brings it back.
                if (dy > 0) {
                    showOrHideIvShuffle(false);
                } else {
                    showOrHideIvShuffle(true);
                }
            }
        });

        ivShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Setting setting = Setting.getInstance(application.appDatabase.settingDao());
                    IMediaPlaybackService service = MusicUtils.INSTANCE.getSService();
                    // An empty listAll does nothing. Otherwise a random folder and then a random
                    // song in it are picked: with 3 folders and the chosen one holding 5 songs,
                    // numFolder is in 0..2 and numSong in 0..4. A folder with no songs makes
                    // nextInt(0) throw, and the catch ignores it.
                    if (listAll.size() > 0) {
                        int numFolder = new Random().nextInt(listAll.size());
                        long[] musicIds = new long[listAll.get(numFolder).getList().size()];
                        for (int i = 0; i < musicIds.length; i++) {
                            musicIds[i] = listAll.get(numFolder).getList().get(i).getId();
                        }

                        int numSong = new Random().nextInt(musicIds.length);
                        // The service gets the folder's song ids and the start index; the setting
                        // then records the folder type, the folder name and that song id as
                        // current.
                        service.open(musicIds, numSong);
                        setting.setCurrentFolderType(ListMusicActivity.TYPE_FOLDER);
                        setting.setCurrentFolderName(listAll.get(numFolder).getName());
                        setting.setCurrentSong(musicIds[numSong]);
                    }
                } catch (Exception ignored) {
                }
            }
        });

        new LoadAsync(FolderActivity.this).execute();
    }

    /**
     * Slides the shuffle button between translationY 0 (shown) and the offset BaseUtil.genpx
     * returns for 68 (hidden). A call made while a slide runs is skipped, and a call asking for
     * the state already reached does nothing, so repeated scroll events start at most one
     * animation.
     */
    private void showOrHideIvShuffle(boolean show) {
        if (isRunningAnimation) return;

        if (show) {
            if (ivShuffle.getTranslationY() != 0) {
                isRunningAnimation = true;
                ivShuffle.animate().translationY(0f).setDuration(400).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Only the end of the slide clears the flag, so the next show or hide can
                        // start only after this one finishes.
                        isRunningAnimation = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).start();
            }
        } else {
            if (ivShuffle.getTranslationY() == 0) {
                isRunningAnimation = true;
                ivShuffle.animate().translationY(BaseUtil.genpx(baseActivity, 68)).setDuration(400).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        isRunningAnimation = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).start();
            }
        }
    }

    /**
     * Runs on the main thread, as the subscription mode sets, after the base activity's own
     * handling; an action not listed falls through the switch with no effect.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        super.onMessageEvent(event);
        try {
            switch (event.getAction()) {
                case "action_gen_new_data":
                    new LoadAsync(FolderActivity.this).execute();
                    break;
                case "action_list_file_open_popup":
                    // The backdrop is made visible when the fade-in starts, so the fade from its
                    // current alpha can be seen. On close it is set GONE only after the fade to 0
                    // ends.
                    bgPopupWindow.animate().setDuration(400).alpha(1f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            bgPopupWindow.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
                    break;
                case "action_list_file_close_popup":
                    bgPopupWindow.animate().setDuration(400).alpha(0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            bgPopupWindow.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    }).start();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Started for each non-empty key: filters a snapshot of listAll by folder name, sorts the
     * matches by full name ignoring case, then replaces the contents of listUsing with them.
     */
    class SearchAsync extends AsyncTask<String, Void, ArrayList<ItemHome234>> {
        // Taken on the main thread, where a reload refills listAll.
        private final ArrayList<ItemHome234> listSearch = new ArrayList<>(listAll);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvNoData.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<ItemHome234> doInBackground(String... strings) {
            ArrayList<ItemHome234> listNew = new ArrayList<>();
            for (ItemHome234 item : listSearch) {
                // Matches against the last path segment of the folder name, lowercased and
                // accent-stripped, as the key arrives. Example: "roc" matches a
                // folder named "/sdcard/Music/Rock".
                if (BaseUtil.removeAccent(new File(item.getName()).getName().toLowerCase()).contains(strings[0])) {
                    listNew.add(item);
                }
            }
            // Same comparator as LoadAsync, so filtered rows keep the order they have in the full
            // list.
            Collections.sort(listNew, new Comparator<ItemHome234>() {
                @Override
                public int compare(ItemHome234 lhs, ItemHome234 rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
            return listNew;
        }

        protected void onPostExecute(ArrayList<ItemHome234> result) {
            super.onPostExecute(result);
            listUsing.clear();
            listUsing.addAll(result);
            listAudio234Adapter.notifyDataSetChanged();
            // tvNoData was hidden in onPreExecute; here it shows only when nothing matched.
            if (listUsing.size() == 0)
                tvNoData.setVisibility(View.VISIBLE);
            else
                tvNoData.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one ItemHome234 per folder entry of the map, tags it TYPE_FOLDER, sorts by name
     * ignoring case, and publishes the result to both lists. The result is applied in
     * onPostExecute only when the weak reference still resolves to an activity.
     */
    class LoadAsync extends AsyncTask<Void, Void, ArrayList<ItemHome234>> {
        private WeakReference<FolderActivity> weakReference;

        public LoadAsync(FolderActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is turned on here as well as by the pull gesture, so the first load and
            // reloads started by an event also show it.
            swipeRefreshLayout.setRefreshing(true);
            tvNoData.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<ItemHome234> doInBackground(Void... params) {
            ArrayList<ItemHome234> listTemp = new ArrayList<>();
            Map<String, ArrayList<AudioData>> listTempMap = DataHolderNew.getListMusicByFolder();
            for (Map.Entry<String, ArrayList<AudioData>> entry : listTempMap.entrySet()) {
                ItemHome234 temp = new ItemHome234(entry.getKey(), entry.getValue());
                temp.setType(ListMusicActivity.TYPE_FOLDER);
                listTemp.add(temp);
            }

            Collections.sort(listTemp, new Comparator<ItemHome234>() {
                @Override
                public int compare(ItemHome234 lhs, ItemHome234 rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });

            return listTemp;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemHome234> result) {
            super.onPostExecute(result);
            if (weakReference != null && weakReference.get() != null) {
                FolderActivity activity = weakReference.get();
                activity.swipeRefreshLayout.setRefreshing(false);
                activity.listAll.clear();
                activity.listAll.addAll(result);
                activity.listUsing.clear();
                // listUsing is reset to the full list, so a reload drops any search filter showing
                // at that moment.
                activity.listUsing.addAll(listAll);
                activity.listAudio234Adapter.notifyDataSetChanged();
                // The no-data text follows the size of the full list here, not of a search result.
                if (activity.listAll.size() == 0) {
                    activity.tvNoData.setVisibility(View.VISIBLE);
                } else {
                    activity.tvNoData.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When PopupWindowExt.close() returns true, this back press is used up and the activity
        // stays open.
        if (PopupWindowExt.close()) return;
        super.onBackPressed();
    }
}
