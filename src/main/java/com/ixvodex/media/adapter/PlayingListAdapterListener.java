/*
 * What a queue row reports: a tap, a check-box tap, and a drag start.
 */
package com.ixvodex.media.adapter;

import androidx.recyclerview.widget.RecyclerView;

public interface PlayingListAdapterListener {
    void onClick(int position);

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    void onClickSelect(int position);
}
