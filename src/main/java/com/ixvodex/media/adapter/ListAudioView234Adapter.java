/*
 * Binds each ItemHome234 to a row and forwards its taps to a ListAudioView234AdapterListener. A
 * row tap goes to onClick and the more button to onClickMore, each with the bound item. The mode,
 * fixed at construction, decides only how names are shown, judged against ListMusicActivity's type
 * constants.
 */
package com.ixvodex.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.activity.ListMusicActivity;
import com.ixvodex.media.entity.ItemHome234;
import com.musicplayer.mp3player.playermusic.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of grouped songs: the name, the song count and a "more" button. In folder mode the
 * name shown is the folder's last path segment.
 */
public class ListAudioView234Adapter extends RecyclerView.Adapter<ListAudioView234Adapter.Holder> {
    private Context context;
    /**
     * The caller's list is kept as it is, so changes to it appear after the owner calls a notify
     * method.
     */
    private ArrayList<ItemHome234> list;
    /**
     * Compared with ListMusicActivity.TYPE_FOLDER; any other value shows names as stored.
     */
    private int mode;
    private ListAudioView234AdapterListener listener;

    public ListAudioView234Adapter(Context context, ArrayList<ItemHome234> list, int mode, ListAudioView234AdapterListener listener) {
        this.context = context;
        this.list = list;
        this.mode = mode;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_list_audio_view234, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final ItemHome234 item = list.get(position);
        // In folder mode /sdcard/Music/Rock shows Rock.
        holder.tvName.setText(mode == ListMusicActivity.TYPE_FOLDER ? new File(item.getName()).getName() : item.getName());
        int count = item.getList().size();
        // count is passed twice: once to choose the plural form and once as the format argument.
        holder.tvCount.setText(context.getResources().getQuantityString(R.plurals.lists_songs, count, count));
        // The listeners are set again on every bind, so a recycled row reports the item bound
        // last.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(item);
            }
        });
        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickMore(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once, so each bind does not search for them again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView tvName, tvCount;
        View ivMore;

        Holder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.item_list_audio_view234_tvName);
            tvCount = itemView.findViewById(R.id.item_list_audio_view234_tvCount);
            ivMore = itemView.findViewById(R.id.item_list_audio_view234_ivMore);
        }
    }
}
