/*
 * Feeds one titled group of audio entries to a SectionedRecyclerViewAdapter. It reports listData's
 * size as its item count, and it creates a ListAudioFileItemHolderAll for each item and a
 * ListAudioFileHeaderHolderAll for the header. On binding, it passes the entry at the
 * section-relative position, or headerData, to those holders.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.musicplayer.mp3player.playermusic.R
import com.ixvodex.media.media.AudioData

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class ListAudioFileSection(val context: Context,
    adapter : SectionedRecyclerViewAdapter,
    val listData: ArrayList<AudioData>,
    val headerData : String) : StatelessSection(R.layout.folder_by_name_header, R.layout.folder_by_name_header, R.layout.music_item){
    /**
     * Holders get this section and call every callback here, in insertion order, when one of their
     * views is clicked.
     */
    val onItemClickListener : ArrayList<(View, AudioData) -> Unit> = ArrayList()
    val onHeaderClickListener : ArrayList<(View, String) -> Unit> = ArrayList()

    override fun getContentItemsTotal(): Int {
        return listData.size
    }

    override fun getItemViewHolder(view: View): ListAudioFileItemHolderAll {
        return ListAudioFileItemHolderAll(context, view,this)
    }

    override fun getHeaderViewHolder(view: View): ListAudioFileHeaderHolderAll {
        return ListAudioFileHeaderHolderAll(context, view,this)
    }

    /**
     * The adapter hands a position relative to this section, so it indexes listData directly; the
     * cast requires the holder built by getItemViewHolder.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ListAudioFileItemHolderAll).bind(listData[position])
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        (holder as ListAudioFileHeaderHolderAll).bind(headerData)
    }
}
