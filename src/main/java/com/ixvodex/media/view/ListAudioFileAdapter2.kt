/*
 * Feeds a RecyclerView with music_item rows, one per AudioData in listData. Each row is wrapped in
 * a ListAudioFileHolder2 that is given this adapter and the folder string, so its clicks can reach
 * onItemClickListener.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.musicplayer.mp3player.playermusic.R
import com.ixvodex.media.media.AudioData

import java.util.ArrayList

class ListAudioFileAdapter2(
    val recyclerView: RecyclerView,
    val context: Context,
    val listData: ArrayList<AudioData>,
    val folder: String
) : RecyclerView.Adapter<ListAudioFileHolder2>() {

    /**
     * ListAudioFileHolder2 calls every handler added here, in insertion order, with the tapped
     * view and that row's AudioData.
     */
    val onItemClickListener = arrayListOf<(View, AudioData) -> Unit>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ListAudioFileHolder2 {
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.music_item, viewGroup, false)
        return ListAudioFileHolder2(context, v, this, folder)
    }

    override fun onBindViewHolder(viewHolder: ListAudioFileHolder2, position: Int) {
        viewHolder.bind(listData[position])
    }

    override fun getItemCount() = listData.size

}
