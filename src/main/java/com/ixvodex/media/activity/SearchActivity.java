/*
 * Search screen that switches between a suggestion list and a tabbed pager of results. Each edit
 * in the focused field cancels the previous SuggestionAsync and starts a new one. That task
 * fetches remote suggestions for non-empty text, or reads the saved search history for empty text,
 * and puts the result in the shared listSuggestion shown by the recycler. Submitting from the
 * keyboard or tapping a suggestion calls search. It hides the list, shows the pager, sends the
 * query to both the local and YouTube pages of SearchExtAdapter, and moves the query to the front
 * of the history file. Event-bus messages fade a popup backdrop in or out and rerun the local
 * search.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.util.Log;
import com.musicplayer.mp3player.playermusic.R;
import com.ixvodex.media.adapter.SearchExtAdapter;
import com.ixvodex.media.adapter.YoutubeSearchSuggestionAdapter;
import com.ixvodex.media.adapter.YoutubeSearchSuggestionAdapterListener;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.HistorySuggestionYoutubeSearch;
import com.ixvodex.media.manager.PopupWindowExt;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class SearchActivity extends BaseActivity {
    private View bgPopupWindow;
    private RecyclerView rcView;
    private YoutubeSearchSuggestionAdapter youtubeSearchSuggestionAdapter;
    /**
     * Backing list owned by the suggestion adapter; it is cleared and refilled in place on the
     * main thread, in search and onPostExecute, so the adapter keeps the same reference.
     */
    private ArrayList<String> listSuggestion = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SearchExtAdapter searchExtAdapter;
    private App application;
    private ImageView ivBack, ivSearch;
    private AppCompatEditText etSearch;
    /**
     * Latest suggestion task started by typing, kept so the next edit, a submit or a suggestion
     * tap can cancel it; the empty-query task started in onCreate is not stored here.
     */
    private SuggestionAsync asyncSuggestion = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        bgPopupWindow = findViewById(R.id.activity_search_bgPopupWindow);

        application = (App) baseApplication;

        tabLayout = findViewById(R.id.activity_search_tabLayout);
        viewPager = findViewById(R.id.activity_search_vp);

        rcView = findViewById(R.id.activity_search_rcView);
        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));

        ivBack = findViewById(R.id.activity_search_actionbar_ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivSearch = findViewById(R.id.activity_search_actionbar_ivSearch);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While focused the button shows a close icon and acts as clear. Clearing focus
                // first means setText runs while unfocused, so afterTextChanged starts no
                // suggestion task; focus is then restored.
                if (etSearch.hasFocus()) {
                    etSearch.clearFocus();
                    etSearch.setText("");
                    etSearch.requestFocus();
                } else {
                    etSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Forces the keyboard open, since focus alone may not show it.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });

        etSearch = findViewById(R.id.activity_search_actionbar_etSearch);
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus restores the search icon and empties the field, so the field never
                // keeps text while unfocused.
                if (hasFocus) {
                    ivSearch.setImageResource(
                            R.drawable.ic_close_white_48dp
                    );
                } else {
                    ivSearch.setImageResource(
                            R.drawable.ic_search_white_48dp
                    );
                    etSearch.setText("");
                }
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits made while focused fetch suggestions, which skips the programmatic
                // clears done on focus loss and by the clear button.
                if (etSearch.isFocused()) {
                    if (asyncSuggestion != null && !asyncSuggestion.isCancelled()) {
                        // cancel(true) interrupts the running task, and a cancelled AsyncTask does
                        // not reach onPostExecute, so stale results never overwrite newer ones.
                        asyncSuggestion.cancel(true);
                    }
                    asyncSuggestion = new SuggestionAsync();
                    asyncSuggestion.execute(etSearch.getText().toString());
                }

            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false leaves other actions to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rcView.getWindowToken(), 0);

                    if (asyncSuggestion != null && !asyncSuggestion.isCancelled()) {
                        asyncSuggestion.cancel(true);
                    }
                    search(
                            etSearch.getText().toString()
                    );
                    return true;
                }
                return false;
            }
        });


        youtubeSearchSuggestionAdapter = new YoutubeSearchSuggestionAdapter(baseActivity, listSuggestion, new YoutubeSearchSuggestionAdapterListener() {
            @Override
            public void onClick(String str) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rcView.getWindowToken(), 0);

                // Cancelling stops a pending task from refilling the list after search has cleared
                // and hidden it.
                if (asyncSuggestion != null && !asyncSuggestion.isCancelled()) {
                    asyncSuggestion.cancel(true);
                }
                search(str);

            }
        });
        rcView.setAdapter(youtubeSearchSuggestionAdapter);

        int position;
        // The "position" extra defaults to 0 when there are no extras or the key is missing, and
        // is handed to the pager adapter.
        if (getIntent().getExtras() != null) {
            position = getIntent().getExtras().getInt("position", 0);
        } else {
            position = 0;
        }
        searchExtAdapter = new SearchExtAdapter(getSupportFragmentManager(), position);

        viewPager.setAdapter(searchExtAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // An empty query makes the task load the saved history, so the list shows past searches
        // when the screen opens.
        new SuggestionAsync().execute("");

        // The keyboard is opened automatically only in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            etSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * The list is cleared and notified before it is hidden, then both result pages get the query,
     * and only then is history updated. Any failure in the history block, such as I/O or JSON
     * errors, is swallowed, so the search itself still goes ahead.
     */
    private void search(String str) {
        listSuggestion.clear();
        youtubeSearchSuggestionAdapter.notifyDataSetChanged();
        rcView.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);

        searchExtAdapter.getSearchExtLocal().search(str);
        searchExtAdapter.getSearchExtYoutube().search(str);

        try {
            File folder = new File(getFilesDir().getPath() + "/youtube");
            File file = new File(folder.getPath() + "/historySuggestion.txt");
            // A missing history file is first written with a default-constructed object, so the
            // read below always has JSON to parse.
            if (!file.exists()) {
                HistorySuggestionYoutubeSearch historySuggestionYoutubeSearch = new HistorySuggestionYoutubeSearch();
                BaseUtil.writeTxtFile(
                        file,
                        new Gson().toJson(historySuggestionYoutubeSearch)
                );
            }
            HistorySuggestionYoutubeSearch historySuggestionYoutubeSearch = new Gson().fromJson(
                    BaseUtil.readTxtFile(file),
                    HistorySuggestionYoutubeSearch.class
            );
            // drop earlier copies of this query so it only appears once, at the top
            int count = 0;
            // The index advances only when nothing was removed, because a removal shifts the next
            // item into the same slot. Example: ["a","b","a"] with str "a" becomes ["b","a"], then
            // "b" is skipped, then the second "a" is removed, leaving ["b"]; adding at index 0
            // gives ["a","b"].
            while (count < historySuggestionYoutubeSearch.getQ().size()) {
                if (str.equals(historySuggestionYoutubeSearch.getQ().get(count))) {
                    historySuggestionYoutubeSearch.getQ().remove(count);
                } else {
                    count++;
                }
            }

            // An empty query still removes earlier empty entries but is never added, so this path
            // stores no blank entry.
            if (!TextUtils.isEmpty(str)) {
                historySuggestionYoutubeSearch.getQ().add(0, str);
            }

            // The whole list is written back after every search, and no size limit is applied
            // here.
            BaseUtil.writeTxtFile(
                    file,
                    new Gson().toJson(historySuggestionYoutubeSearch)
            );

        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final EventBusEvent event) {
        // The base class handles the event first; any exception below is swallowed so one bad
        // event cannot crash the screen.
        super.onMessageEvent(event);
        try {
            switch (event.getAction()) {
                case "action_list_file_close_popup": {
                    // Fades the backdrop out over 400 ms and sets it to GONE only once the fade
                    // has ended.
                    bgPopupWindow.animate().setDuration(400).alpha(0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            bgPopupWindow.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
                    break;
                }

                case "action_list_file_open_popup": {
                    bgPopupWindow.animate().setDuration(400).alpha(1f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The backdrop is made visible when the fade starts, so the rise from
                            // its current alpha to 1 can be seen.
                            bgPopupWindow.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
                    break;
                }

                case "action_gen_new_data": {
                    // Reruns the local page with its own stored query to refresh its results;
                    // nothing happens while the adapter is still null.
                    if (searchExtAdapter != null) {
                        searchExtAdapter.getSearchExtLocal().search(
                                searchExtAdapter.getSearchExtLocal().getQ()
                        );
                    }
                    break;
                }

            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup; only when close() reports nothing was closed does the
        // activity handle back normally.
        if (PopupWindowExt.close()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Inner task that reads the outer activity's fields; it is run only with a single query string
     * in strings[0].
     */
    class SuggestionAsync extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the work, so each new task switches the screen back
            // from results to suggestions.
            rcView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }


        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            ArrayList<String> result = new ArrayList<>();
            try {
                if (!strings[0].equals("")) {
                    // The query is URL-encoded as UTF-8 and sent synchronously through the app's
                    // shared OkHttp client, which is allowed because this runs on the background
                    // thread.
                    Request request = new Request.Builder()
                            .url("http://suggestqueries.google.com/complete/search?client=firefox&ds=yt&output=youtube&q=" + URLEncoder.encode(strings[0], "UTF-8"))
                            .build();
                    Response response = application.okHttpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        // The body is a JSON array whose element 1 is an array of suggestion
                        // strings; for example ["abc",["abc song","abc kids"]] yields two entries.
                        JSONArray jArr = new JSONArray(
                                response.body().string()
                        ).getJSONArray(1);

                        for (int i = 0; i < jArr.length(); i++) {
                            result.add(
                                    jArr.getString(i)
                            );
                        }
                    } else {
                        response.close();
                    }
                } else {
                    // Empty input reads the history file instead. A missing file leaves the result
                    // empty, and read or parse errors are ignored.
                    try {
                        File folder = new File(getFilesDir().getPath() + "/youtube");
                        File file = new File(folder.getPath() + "/historySuggestion.txt");
                        if (file.exists()) {
                            HistorySuggestionYoutubeSearch historySuggestionYoutubeSearch = new Gson().fromJson(
                                    BaseUtil.readTxtFile(file),
                                    HistorySuggestionYoutubeSearch.class
                            );
                            result.addAll(historySuggestionYoutubeSearch.getQ());
                        }
                    } catch (Exception ignored) {

                    }
                }
            } catch (Exception e) {
                // Network or parse failures are only logged, and the result stays empty.
                Log.e("error suggest search: " + e.getMessage());
            }

            // When nothing was found, the list shows the input itself as its single row. With no
            // history this is one empty row, and tapping it searches the empty string.
            if (result.size() == 0) {
                result.add(strings[0]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            // Runs on the main thread and replaces the list contents in place before notifying the
            // adapter.
            listSuggestion.clear();
            listSuggestion.addAll(result);
            youtubeSearchSuggestionAdapter.notifyDataSetChanged();
        }
    }
}
