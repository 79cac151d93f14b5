/*
 * Holds a section-header row whose text is the bound string. Clicks on the row or on its
 * headerText view call every handler in the section's onHeaderClickListener with that string.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.musicplayer.mp3player.playermusic.R

class ListAudioFileHeaderHolderAll(
    val context: Context,
    val v: View,
    val section: ListAudioFileSection
) : RecyclerView.ViewHolder(v) {

    /**
     * Set only by bind, so a click before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var value: String

    val listener = { event: View ->
        section.onHeaderClickListener.forEach { action ->
            action(event, value)
        }
    }

    init {
        initListener()
    }

    fun bind(value: String) {
        this.value = value
        v.findViewById<TextView>(R.id.headerText).text = value
    }

    fun initListener() {
        v.setOnClickListener { event -> listener(event) }
        v.findViewById<TextView>(R.id.headerText).setOnClickListener { event -> listener(event) }
    }
}
