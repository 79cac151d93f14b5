/*
 * Binds a name and a count into a grid tile and passes the tile's pair to every tap callback of
 * ListAudioFolderAdapter.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.musicplayer.mp3player.playermusic.R

import java.io.File

/**
 * A tile of a group of songs: its name (a folder's last path segment for type 1) and song count.
 */
class ListAudioFolderHolder(val context: Context,
                            val v: View,
                            val adapter: ListAudioFolderAdapter) : RecyclerView.ViewHolder(v) {

    /**
     * The group's key and its song count; bind must run before any tap, because the click reads
     * this lateinit value.
     */
    lateinit var value: Pair<String, Int>

    init {
        v.setOnClickListener { view ->
            adapter.onItemClickListener.forEach { it(view, value) }
        }
    }

    fun bind(value: Pair<String, Int>, type: Int) {
        this.value = value
        // For type 1 the key is a folder path, shown by its last segment, so "/sdcard/Music/Rôck"
        // shows "Rôck"; other types show the key whole.
        v.findViewById<TextView>(R.id.folder_item_grid_tvName).text =
            if (type == 1) File(value.first).name else value.first
        // The count both picks the plural form and fills it in, so 1 gives "1 song" and 2 gives "2
        // songs".
        v.findViewById<TextView>(R.id.folder_item_grid_tvCount).text =
            context.resources.getQuantityString(R.plurals.lists_songs, value.second, value.second)
    }
}
