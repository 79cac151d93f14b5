/*
 * Binds the playing queue's AudioDataExt rows to item_playing_list views. Taps, check-box taps and
 * drag starts go to a PlayingListAdapterListener as positions or holders. The list is the caller's
 * own, so onItemMove reorders it in place and the caller sees the change. The current row and the
 * playing state are plain fields that only the next bind reads. After setCurrentPosition or
 * setPlaying, the rows have to be rebound before the change shows.
 */
package com.ixvodex.media.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.entity.AudioDataExt;
import com.musicplayer.mp3player.playermusic.R;

import java.util.ArrayList;

/**
 * The rows of the playing queue: a check box, the song and its artist, the playing mark (a play
 * icon while playing, a pause icon while paused) on the current row, and a drag handle.
 */
public class PlayingListAdapter extends RecyclerView.Adapter<PlayingListAdapter.Holder> {
    private final Context context;
    /**
     * Held by reference, not copied; getItemCount and every bind read it live.
     */
    private final ArrayList<AudioDataExt> list;
    private final PlayingListAdapterListener listener;
    /**
     * Starts at 0, so the first row is drawn as current until a position is set.
     */
    private int currentPosition;
    private boolean playing;

    public PlayingListAdapter(Context context, ArrayList<AudioDataExt> list, PlayingListAdapterListener listener) {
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

    /** Moves the row as the service's queue moved its song. */
    public void onItemMove(int fromPosition, int toPosition) {
        // Remove, then insert. Moving from 1 to 3 in A,B,C,D,E removes B, leaving A,C,D,E, then
        // inserts it at 3, giving A,C,D,B,E, which is the move notifyItemMoved reports. Both
        // indexes must be inside the list, or ArrayList throws.
        list.add(toPosition, list.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder gets the adapter's listener once; rows report positions, not items.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_playing_list, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AudioDataExt item = list.get(position);
        holder.bind(item.getAudioData().getDisplayName(), item.getAudioData().getArtist(), item.isChecked(), position == currentPosition, playing);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** A queue row, also used by PlayingListYoutubeAdapter. */
    static class Holder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvSubtitle;
        ImageView ivSelect, ivPlaying, ivDrag;

        Holder(View itemView, final PlayingListAdapterListener listener) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.item_playing_list_tvTitle);
            tvSubtitle = itemView.findViewById(R.id.item_playing_list_tvSubtitle);
            ivSelect = itemView.findViewById(R.id.item_playing_list_ivSelect);
            ivPlaying = itemView.findViewById(R.id.item_playing_list_ivPlaying);
            ivDrag = itemView.findViewById(R.id.item_playing_list_ivDrag);
            // getAdapterPosition is read at tap time, so a moved row reports where it is now.
            // While a row is being removed it can be RecyclerView.NO_POSITION, which goes to the
            // listener as is.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(getAdapterPosition());
                }
            });
            ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickSelect(getAdapterPosition());
                }
            });
            ivDrag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the press starts the drag; returning false leaves the event to any
                    // other handler.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        listener.onStartDrag(Holder.this);
                    }
                    return false;
                }
            });
        }

        void bind(String title, String subtitle, boolean checked, boolean current, boolean playing) {
            tvTitle.setText(title);
            tvSubtitle.setText(subtitle);
            tvTitle.setTextColor(current ? ContextCompat.getColor(itemView.getContext(), R.color.colorAccent) : Color.WHITE);
            ivSelect.setImageResource(checked ? R.drawable.playing_list_ic_selected : R.drawable.playing_list_ic_unselected);
            // INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or not
            // a row is current.
            ivPlaying.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
            ivPlaying.setImageResource(playing ? R.drawable.ext_ic_media_play : R.drawable.ext_ic_media_pause);
        }
    }
}
