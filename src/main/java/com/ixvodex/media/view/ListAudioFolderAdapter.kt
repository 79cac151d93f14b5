/*
 * Lays out a list of folder entries, each a pair of String and Int, in folder_item_grid rows. It
 * binds each entry to a ListAudioFolderHolder along with this adapter's type value. Each holder
 * gets the adapter itself, so it can reach the click callbacks stored here.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.musicplayer.mp3player.playermusic.R

class ListAudioFolderAdapter(val recyclerView: RecyclerView,
                              val context: Context,
                              val listData: List<Pair<String, Int>>,
                              val type : Int) :
    RecyclerView.Adapter<ListAudioFolderHolder>() {
    /**
     * Callbacks receive the clicked view and the folder pair; the list is empty until callers add
     * to it.
     */
    val onItemClickListener : ArrayList<(View, Pair<String, Int>) -> Unit> = ArrayList()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ListAudioFolderHolder {
        return ListAudioFolderHolder(context, LayoutInflater.from(viewGroup.context).inflate(R.layout.folder_item_grid, viewGroup, false), this)
    }

    override fun onBindViewHolder(viewHolder: ListAudioFolderHolder, position: Int){
        // The same type value goes to every row.
        viewHolder.bind(listData[position], type)
    }

    override fun getItemCount(): Int {
        return listData.size
    }
}
