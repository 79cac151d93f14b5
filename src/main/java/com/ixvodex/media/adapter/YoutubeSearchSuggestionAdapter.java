/*
 * Shows a caller-owned list of strings as item_search_suggestion rows and hands the tapped row's
 * text to a listener. The list is read live, both when binding and when a row is tapped. The
 * caller can therefore refill it and notify the adapter to switch between suggestions and history.
 */
package com.ixvodex.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.musicplayer.mp3player.playermusic.R;

import java.util.ArrayList;

/**
 * The search suggestions (or the history) as text rows; a tap reports the row's text.
 */
public class YoutubeSearchSuggestionAdapter extends RecyclerView.Adapter<YoutubeSearchSuggestionAdapter.Holder> {
    private final Context context;
    /**
     * The caller's list itself; the adapter only reads it.
     */
    private final ArrayList<String> list;
    private final YoutubeSearchSuggestionAdapterListener listener;

    public YoutubeSearchSuggestionAdapter(Context context, ArrayList<String> list, YoutubeSearchSuggestionAdapterListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_search_suggestion, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is looked up when tapped, not captured at creation, so a recycled
                // holder reports the string now at its position.
                listener.onClick(list.get(holder.getAdapterPosition()));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.tvName.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvName;

        Holder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.item_search_suggestion_tvName);
        }
    }
}
