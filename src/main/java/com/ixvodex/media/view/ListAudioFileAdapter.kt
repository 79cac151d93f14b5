/*
 * Supplies a RecyclerView with rows inflated from the music_item layout, one per AudioData in
 * listData. Each row is bound by a ListAudioFileHolder, which also receives this adapter, the type
 * code and the folder string.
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

class ListAudioFileAdapter(
    val recyclerView: RecyclerView,
    val context: Context,
    val listData: ArrayList<AudioData>,
    val type: Int,
    val folder: String
) : RecyclerView.Adapter<ListAudioFileHolder>() {

    val onItemClickListener = arrayListOf<(View, AudioData) -> Unit>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ListAudioFileHolder {
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.music_item, viewGroup, false)
        return ListAudioFileHolder(context, v, this, type, folder)
    }

    override fun onBindViewHolder(viewHolder: ListAudioFileHolder, position: Int) {
        // A position past the end of listData leaves the row unbound instead of throwing, so a
        // recycled view keeps its previous contents.
        if (listData.size > position) {
            listData[position]?.let {
                viewHolder.bind(it)
            }
        }
    }

    override fun getItemCount() = listData.size

}
