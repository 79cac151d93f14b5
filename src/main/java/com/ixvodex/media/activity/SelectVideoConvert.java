/*
 * Lists the device's videos from the MediaStore and opens the converter screen for the one the
 * user taps, with a search box that filters the list by name. onCreate builds the views and then
 * calls start, which queries on a worker thread and fills the shared list held by App under that
 * list's lock. It then hands control to the UI thread, which copies the list into videoItemsUsing,
 * the list the adapter shows. Each edit of the search text cancels any running SearchAsync and
 * starts a new one over the shared list, and its result replaces the contents of videoItemsUsing
 * on the UI thread.
 */
package com.ixvodex.media.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.Log;
import com.musicplayer.mp3player.playermusic.R;
import com.ixvodex.media.adapter.VideoAdapter;
import com.ixvodex.media.adapter.VideoAdapterListener;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.VideoItem;
import com.ixvodex.media.setting.DataHolderNew;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SelectVideoConvert extends BaseActivity {
    private App application;
    private VideoAdapter videoAdapter;
    /**
     * The adapter is given this exact list instance, so it is only changed in place with clear and
     * addAll and never reassigned; a new list object would leave the adapter showing the old one.
     * Every access in this class happens on the UI thread.
     */
    private ArrayList<VideoItem> videoItemsUsing = new ArrayList<>();
    private TextView tvNoData, tvTitle;
    private ProgressBar pb;
    private EditText etSearch;
    private ImageView ivSearch;
    /**
     * Latest search task, or null before the first search; it is kept so the next text change can
     * cancel it.
     */
    private SearchAsync searchAsync = null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_select_video_converter);
        // Relies on the application object being an App; any other application class would make
        // this cast throw ClassCastException.
        application = (App) baseApplication;
        pb = findViewById(R.id.activity_video_pb);
        tvNoData = findViewById(R.id.activity_video_tvNoData);
        videoAdapter = new VideoAdapter(baseActivity, videoItemsUsing, new VideoAdapterListener() {
            @Override
            public void onClick(int position) {
                // Guards against a position past the end of the current list, which would
                // otherwise throw IndexOutOfBoundsException from get.
                if (videoItemsUsing.size() > position) {
                    Intent intent = new Intent(baseActivity, VideoConverter.class);
                    // putExtra accepts the item only as a Parcelable or Serializable, so VideoItem
                    // has to stay one of those for this call to compile.
                    intent.putExtra("videoItem", videoItemsUsing.get(position));
                    startActivity(intent);
                }
            }
        }, false);
        RecyclerView rcView = findViewById(R.id.activity_video_rcView);
        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
        rcView.setAdapter(videoAdapter);
        tvTitle = findViewById(R.id.activity_select_video_converter_actionbar_tvTitle);
        tvTitle.setTypeface(application.baseTypeface.getMedium());
        ImageView ivBack = findViewById(R.id.activity_select_video_converter_actionbar_ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivSearch = findViewById(R.id.activity_select_video_converter_actionbar_ivSearch);
        etSearch = findViewById(R.id.activity_select_video_converter_actionbar_etSearch);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same icon both opens and closes the search box; its visibility decides
                // which, and each path swaps the icon to match.
                if (etSearch.isShown()) {
                    goneSearch();
                } else {
                    showSearch();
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
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an older,
                // slower search can never overwrite the result of a newer query.
                if (searchAsync != null && !searchAsync.isCancelled()) {
                    searchAsync.cancel(true);
                }
                searchAsync = new SearchAsync(SelectVideoConvert.this);
                // The query goes through the same toLowerCase and removeAccent steps as each
                // display name in doInBackground, so matching ignores case and accents. An empty
                // query matches every name, because contains("") is true, so clearing the box
                // restores the full list.
                searchAsync.execute(BaseUtil.removeAccent(etSearch.getText().toString().toLowerCase()));
            }
        });
        if (!application.isDarkTheme()) {
            ivBack.setImageResource(R.drawable.ic_arrow_back_dark_48dp);
            ivSearch.setImageResource(R.drawable.ic_search_white_48dp_dark);
            tvTitle.setTextColor(application.getColorDark());
            etSearch.setTextColor(application.getColorDark());
            tvNoData.setTextColor(application.getColorDark());
        }
        start();
    }

    /**
     * Waits 400 ms, then reads every external video row sorted by display name and rebuilds App's
     * shared list from it. The view update is posted back to the UI thread.
     */
    @SuppressLint("Recycle")
    private void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt only shortens the wait, and the query still runs.
                    Thread.sleep(400);
                } catch (Exception e) {

                }
                // The cursor is read by index below, so the order of these seven columns must
                // match getLong and getString indexes 0 to 6; reordering them would read the wrong
                // fields.
                final String[] projection = {MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.ALBUM,
                        MediaStore.Video.Media.ARTIST,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE};
                final String sortOrder = MediaStore.Video.Media.DISPLAY_NAME + " ASC";

                // A null selection returns all rows. A null cursor skips the rebuild entirely, and
                // the UI step still runs and shows whatever the shared list already holds.
                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
                if (cursor != null) {
                    // The shared list on App is cleared and refilled here on a background thread.
                    // SearchAsync filters this same list, so both hold its lock.
                    synchronized (application.getList()) {
                        application.getList().clear();
                        // An empty cursor makes moveToFirst return false, which leaves the shared
                        // list empty and leads to the no-data text below.
                        if (cursor.moveToFirst()) {
                            do {
                                long id = cursor.getLong(0);
                                String data = cursor.getString(1);
                                String album = cursor.getString(2);
                                String artist = cursor.getString(3);
                                String displayName = cursor.getString(4);
                                long duration = cursor.getLong(5);
                                long size = cursor.getLong(6);
                                VideoItem item = new VideoItem(id,data,album,artist,displayName,duration,size);
                                application.getList().add(item);
                            } while (cursor.moveToNext());
                        }
                    }
                    cursor.close();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The UI step can arrive after the activity has been destroyed, and
                        // touching its views then is skipped.
                        if (isDestroyed()) return;
                        // This appends rather than replaces; start() runs once per onCreate, when
                        // the list is still empty. A query typed during the load is searched again
                        // over the loaded list, and its result then replaces this one.
                        videoItemsUsing.addAll(application.getList());
                        if (etSearch.length() > 0) {
                            searchAsync = new SearchAsync(SelectVideoConvert.this);
                            searchAsync.execute(BaseUtil.removeAccent(etSearch.getText().toString().toLowerCase()));
                        }
                        // The no-data text reflects the loaded list, before any search started
                        // just above has finished.
                        if (videoItemsUsing.size() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                        }
                        pb.setVisibility(View.GONE);
                        videoAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Clearing the text fires afterTextChanged, which starts a search with an empty query and so
     * brings back the full list. The keyboard is then hidden, and the icon changes back to the
     * search glyph for the current theme.
     */
    public void goneSearch() {
        etSearch.setText("");
        etSearch.setVisibility(View.GONE);
        tvTitle.setVisibility(View.VISIBLE);
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        if (application.isDarkTheme()) {
            ivSearch.setImageResource(R.drawable.ic_search_white_48dp);
        } else {
            ivSearch.setImageResource(R.drawable.ic_search_white_48dp_dark);
        }
    }

    /**
     * Clearing the text here also triggers an empty-query search before the box takes focus. The
     * keyboard is forced open, and the icon becomes a close glyph, so the next tap runs
     * goneSearch.
     */
    public void showSearch() {
        etSearch.setText("");
        etSearch.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);
        etSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        if (application.isDarkTheme()) {
            ivSearch.setImageResource(R.drawable.ic_close_white_48dp);
        } else {
            ivSearch.setImageResource(R.drawable.ic_close_dark_48dp);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any exception from the lookup or from the size call is caught and logged, so this
            // log line can never make onResume fail.
            Log.d("size folder converted: " + DataHolderNew.listMusicByFolder.get(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() +"/AudioConverted").size());
        }catch (Exception e){
            Log.e("error resume: " + e.getMessage());
        }
    }

    /**
     * Filters the shared App list on a background thread and delivers the matches through the weak
     * reference on the UI thread.
     */
    class SearchAsync extends AsyncTask<String, Void, ArrayList<VideoItem>> {
        private WeakReference<SelectVideoConvert> weakReference;

        SearchAsync(SelectVideoConvert selectVideoConvert) {
            weakReference = new WeakReference<>(selectVideoConvert);
        }

        @Override
        protected ArrayList<VideoItem> doInBackground(String... params) {
            ArrayList<VideoItem> videoItems = new ArrayList<>();
            // Takes the same lock that start holds while rebuilding, so a search never walks a
            // half-filled list.
            synchronized (application.getList()) {
                for (VideoItem item : application.getList()) {
                    // Items with a null or empty display name are always kept. For example, the
                    // query "cat" keeps "Cat clip.mp4" and any nameless item, but drops "dog.mp4".
                    if (TextUtils.isEmpty(item.getDisplayName()) || BaseUtil.removeAccent(item.getDisplayName().toLowerCase()).contains(params[0])) {
                        videoItems.add(item);
                    }
                }
            }
            return videoItems;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> videoItems) {
            super.onPostExecute(videoItems);
            // If the reference has been cleared, the result is logged and dropped.
            SelectVideoConvert activity = weakReference.get();
            if (activity != null) {
                Log.d("mainActivity còn nguyên");
                // Replaces the contents in place on the adapter's own list and then refreshes the
                // view.
                activity.videoItemsUsing.clear();
                activity.videoItemsUsing.addAll(videoItems);
                activity.videoAdapter.notifyDataSetChanged();
            } else {
                Log.i("mất cmn mainActivity rồi");
            }
        }
    }
}
