/*
 * Binds VideoItem rows to item_video views, showing each video's name and length. The tapped row's
 * index goes to a VideoAdapterListener. The text colour is settled once per holder, when it is
 * created, from the App's theme. Binding only sets the text, so a theme change reaches only rows
 * built after it.
 */
package com.ixvodex.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.VideoItem;
import com.ixvodex.media.service.MusicUtils;
import com.musicplayer.mp3player.playermusic.R;

import java.util.ArrayList;

/**
 * The videos by name and length; a tap reports the row's position.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {
    private final Context context;
    private final ArrayList<VideoItem> list;
    private final VideoAdapterListener videoAdapterListener;

    /**
     * The flag is passed false by its only caller (SelectVideoConvert); nothing says what true would
     * change, so the rows ignore it.
     */
    public VideoAdapter(Context context, ArrayList<VideoItem> list, VideoAdapterListener videoAdapterListener, boolean flag) {
        this.context = context;
        this.list = list;
        this.videoAdapterListener = videoAdapterListener;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final VideoHolder holder = new VideoHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
        // The application context must be App, or this cast throws ClassCastException.
        App app = (App) context.getApplicationContext();
        // Dark themes keep the layout's own colours; light ones get App.getColorDark for both
        // lines.
        if (!app.isDarkTheme()) {
            holder.tvName.setTextColor(app.getColorDark());
            holder.tvDuration.setTextColor(app.getColorDark());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it matches the row's place when tapped.
                videoAdapterListener.onClick(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        VideoItem item = list.get(position);
        holder.tvName.setText(item.getDisplayName());
        // Milliseconds to whole seconds by integer division: 185999 ms becomes 185, dropping the
        // part second.
        holder.tvDuration.setText(MusicUtils.INSTANCE.makeTimeString(context, item.getDuration() / 1000));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final TextView tvName, tvDuration;

        VideoHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.item_video_tvName);
            tvDuration = itemView.findViewById(R.id.item_video_tvDuration);
        }
    }
}
