/*
 * Binds a grid tile to a Playlist or to null. A tap on a playlist goes to the adapter's click
 * callbacks and a long press goes to its long-click ones. A tap on the null tile opens a dialog
 * whose OK button stores a new playlist in the database, the shared playlist list and the
 * adapter's data.
 */
package com.ixvodex.media.view

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.musicplayer.mp3player.playermusic.R
import com.ixvodex.media.app.App
import com.ixvodex.media.setting.model.Playlist

/**
 * A playlist tile (name and song count), or with null the tile that adds a playlist with a typed
 * name.
 */
class ListPlaylistHolder(val context: Context,
                         val v: View,
                         val adapter: ListPlaylistAdapter) : RecyclerView.ViewHolder(v) {

    /**
     * Null marks the add tile; bind replaces the value whenever the holder is reused.
     */
    var value: Playlist? = null

    init {
        v.setOnClickListener { view ->
            val playlist = value
            // The value is copied to a local first, so the null test and the callbacks see the
            // same object.
            if (playlist == null) add() else adapter.onItemClickListener.forEach { it(view, playlist) }
        }
        v.setOnLongClickListener { view ->
            value?.let { playlist -> adapter.onItemLongClickListener.forEach { it(view, playlist) } }
            // The long press is consumed only for a real playlist; on the add tile it returns
            // false and the press is not handled here.
            value != null
        }
    }

    fun bind(value: Playlist?) {
        this.value = value
        val tvName = v.findViewById<TextView>(R.id.folder_item_grid_tvName)
        val tvCount = v.findViewById<TextView>(R.id.folder_item_grid_tvCount)
        if (value == null) {
            tvName.setText(R.string.lists_playlist_add)
            // Cleared because a reused view may still show the count of a playlist bound earlier.
            tvCount.text = ""
        } else {
            val count = value.idList.size
            tvName.text = value.name
            tvCount.text = context.resources.getQuantityString(R.plurals.lists_songs, count, count)
        }
    }

    /** Asks for a name; an empty one is refused with a toast, else the playlist is stored and shown. */
    private fun add() {
        val etName = EditText(context)
        etName.setHint(R.string.lists_playlist_name)
        AlertDialog.Builder(context)
            .setTitle(R.string.lists_playlist_add)
            .setView(etName)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val name = etName.text.toString().trim()
                // The name was trimmed first, so a name made only of spaces counts as empty and
                // nothing is stored.
                if (name.isEmpty()) {
                    Toast.makeText(context, R.string.lists_playlist_name_empty, Toast.LENGTH_SHORT).show()
                } else {
                    val dao = (context.applicationContext as App).appDatabase.playlistDao()
                    val playlist = Playlist()
                    playlist.name = name
                    // The row id returned by the insert is kept on the new playlist before it is
                    // added to the shared list and the adapter.
                    playlist.id = dao.insert(playlist)
                    playlist.playlistDao = dao
                    Playlist.getInstance(dao, context).add(playlist)
                    adapter.listData.add(playlist)
                    adapter.notifyDataSetChanged()
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
