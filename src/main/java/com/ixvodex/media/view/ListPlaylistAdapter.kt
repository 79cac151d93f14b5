/*
 * Lists playlists in folder_item_grid rows through ListPlaylistHolder. It reports one more item
 * than there are playlists. It binds each holder with its playlist, or with null for the position
 * past the last playlist. Holders get this adapter, which keeps the click and long-click
 * callbacks.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.musicplayer.mp3player.playermusic.R
import com.ixvodex.media.setting.model.Playlist

class ListPlaylistAdapter(val context: Context,
                          val listData: ArrayList<Playlist>) :
    RecyclerView.Adapter<ListPlaylistHolder>() {

    /**
     * Separate lists let callers register different actions for a tap and for a long press on a
     * playlist.
     */
    val onItemClickListener : ArrayList<(View, Playlist) -> Unit> = ArrayList()
    val onItemLongClickListener : ArrayList<(View, Playlist) -> Unit> = ArrayList()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ListPlaylistHolder {
        return ListPlaylistHolder(context, LayoutInflater.from(viewGroup.context).inflate(R.layout.folder_item_grid, viewGroup, false), this)
    }

    override fun onBindViewHolder(viewHolder: ListPlaylistHolder, position: Int){
        // With 3 playlists, getItemCount returns 4; positions 0 to 2 bind playlists and position 3
        // falls to the null branch.
        if(position < listData.size)
            viewHolder.bind(listData[position])
        else
            viewHolder.bind(null)
    }

    // One extra trailing item, bound with null
    override fun getItemCount(): Int {
        return listData.size + 1
    }
}
