/*
 * Shows the YouTube queue's ItemYoutubeExt rows with the song queue's layout, holder and listener,
 * so both queues tap, check and drag alike. The same rules hold here. The list is the caller's,
 * and moves reorder it in place. The current row and the playing state show only after the rows
 * are rebound.
 */
package com.ixvodex.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.models.ItemYoutubeExt;
import com.musicplayer.mp3player.playermusic.R;

import java.util.ArrayList;

/**
 * The rows of the YouTube queue, as PlayingListAdapter's: the video's name and length.
 */
public class PlayingListYoutubeAdapter extends RecyclerView.Adapter<PlayingListAdapter.Holder> {
    private final Context context;
    private final ArrayList<ItemYoutubeExt> list;
    private final PlayingListAdapterListener listener;
    private int currentPosition;
    private boolean playing;

    public PlayingListYoutubeAdapter(Context context, ArrayList<ItemYoutubeExt> list, PlayingListAdapterListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /** Moves the row as App's YouTube queue moved its item. */
    public void onItemMove(int fromPosition, int toPosition) {
        // Same remove-then-insert as the song queue: moving 0 to 2 in A,B,C gives B,C, then B,C,A.
        list.add(toPosition, list.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    @NonNull
    @Override
    public PlayingListAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlayingListAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.item_playing_list, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull PlayingListAdapter.Holder holder, int position) {
        ItemYoutubeExt item = list.get(position);
        // The subtitle slot carries the item's time string where the song queue shows an artist.
        holder.bind(item.getItem().getName(), item.getItem().getTime(), item.isChecked(), position == currentPosition, playing);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
