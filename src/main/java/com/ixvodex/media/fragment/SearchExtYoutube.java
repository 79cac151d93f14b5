/*
 * Searches the remote service for a query and lists the video results. Tapping a row hands a copy
 * of the list to App and starts the floating YouTube player service. search clears the list at
 * once, fetches on a new thread, and posts the parsed answer back to the main thread. There the
 * answer replaces results only if no newer query was set in the meantime. results backs the
 * adapter, and show is where it is replaced.
 */
package com.ixvodex.media.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.huyanh.base.BaseApplication;
import com.huyanh.base.util.Log;
import com.ixvodex.media.activity.RequestDrawPermission;
import com.ixvodex.media.app.App;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.musicplayer.mp3player.playermusic.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

/**
 * SearchActivity's YouTube tab: the search service's videos for the query, by name and length. A
 * tap plays the results from that video in the floating player, or asks for the overlay
 * permission first.
 */
public class SearchExtYoutube extends Fragment {
    /**
     * The search service, answering in ResultYoutubeV3's form. App's "search.server" setting
     * points it at the stand-in in stubs/searchserver.
     */
    private static final String URL_SEARCH = "https://www.googleapis.com/search?q=";
    /**
     * Only show changes this list, clearing and refilling it in place so the adapter always reads
     * the same object.
     */
    private final ArrayList<ResultYoutubeV3.Search> results = new ArrayList<>();
    /**
     * The latest query; answers to any other query are dropped when they arrive.
     */
    private String q = "";
    private RecyclerView.Adapter<?> adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView rcView = (RecyclerView) inflater.inflate(R.layout.fragment_search_ext, container, false);
        rcView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // An inline adapter over results, showing name and time per row, with the click wired once
        // per holder rather than on every bind.
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
                        LayoutInflater.from(getActivity()).inflate(R.layout.item_search_youtube, parent, false)) {
                };
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, because a holder is reused
                        // for different rows as the list is rebound.
                        play(holder.getAdapterPosition());
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView.findViewById(R.id.item_search_youtube_tvName)).setText(results.get(position).getName());
                ((TextView) holder.itemView.findViewById(R.id.item_search_youtube_tvTime)).setText(results.get(position).getTime());
            }

            @Override
            public int getItemCount() {
                return results.size();
            }
        };
        rcView.setAdapter(adapter);
        return rcView;
    }

    private void play(int position) {
        // Without the overlay permission the floating player can't be drawn, so the permission
        // screen opens instead and nothing is queued; a later tap then plays.
        if (!Settings.canDrawOverlays(getActivity())) {
            startActivity(new Intent(getActivity(), RequestDrawPermission.class));
            return;
        }
        // A copy: the queue is reordered in place, and the next search refills these results.
        ((App) BaseApplication.getInstance()).setupYoutubeList(new ArrayList<>(results), position);
        requireActivity().startService(new Intent(getActivity(), OverlayServiceYoutube.class));
    }

    /**
     * Clears the list and asks the service off the main thread. Only the latest query's answer is
     * shown; a failed request leaves the list empty.
     */
    public void search(final String q) {
        this.q = q;
        // Empties the list at once so the previous query's results aren't shown while the request
        // runs.
        show(new ArrayList<ResultYoutubeV3.Search>());
        // A new thread for each search; earlier threads are not stopped, and their answers are
        // dropped by the query check on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays empty when the request fails or throws, so a failure shows an empty list.
                ArrayList<ResultYoutubeV3.Search> found = new ArrayList<>();
                try {
                    // The query is URL-encoded as UTF-8, so "a b&c" is sent as "a+b%26c".
                    Request request = new Request.Builder().url(URL_SEARCH + URLEncoder.encode(q, "UTF-8")).build();
                    // execute blocks until the answer arrives, which is why this runs off the main
                    // thread, where Android refuses network calls.
                    Response response = ((App) BaseApplication.getInstance()).okHttpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        // Only a 2xx answer is parsed; Gson builds a ResultYoutubeV3 from the
                        // body, and its items become the result.
                        found = new Gson().fromJson(response.body().string(), ResultYoutubeV3.class).getItems();
                    }
                    response.close();
                } catch (Exception e) {
                    Log.e("error search youtube: " + e.getMessage());
                }
                // A final copy, because the runnable can only capture effectively final locals and
                // found is reassigned above.
                final ArrayList<ResultYoutubeV3.Search> answer = found;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // q is the query this thread captured and the field holds the latest one,
                        // so an answer for "ab" that arrives after "abc" was searched fails this
                        // check and is dropped.
                        if (q.equals(SearchExtYoutube.this.q)) {
                            show(answer);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Refills the shared list rather than replacing it, because the adapter reads results
     * directly; before onCreateView there is no adapter, and the data waits for it.
     */
    private void show(ArrayList<ResultYoutubeV3.Search> list) {
        results.clear();
        results.addAll(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
