/*
 * Shows one audio entry of a sectioned list: bind stores the AudioData and writes its display name
 * and raw size into the row, and every click on the row or its child views goes to each callback
 * in the section's onItemClickListener with the clicked view and that entry.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.musicplayer.mp3player.playermusic.R
import com.ixvodex.media.media.AudioData

class ListAudioFileItemHolder (val context: Context,
                               val v : View,
                               val section : ListAudioFileSection) : RecyclerView.ViewHolder(v){

    lateinit var value : AudioData

    /**
     * Reads value when the click happens, so it reports whatever bind stored last; bind must
     * therefore run before any click, since value is lateinit.
     */
    val listener : (View) -> Unit = { view : View ->
        section.onItemClickListener.forEach {
            it(view, value)
        }
    }

    /**
     * Properties and init blocks run in declaration order, so listener already exists when
     * initListener attaches it.
     */
    init {
        initListener()
    }

    fun bind(value : AudioData){
        this.value = value
        v.findViewById<TextView>(R.id.fileName).text = value.displayName.toString()
        // The size appears unformatted, as the plain number.
        v.findViewById<TextView>(R.id.fileSize).text = value.size.toString()
    }

    fun initListener(){
        v.setOnClickListener(listener)
        v.findViewById<TextView>(R.id.fileName).setOnClickListener(listener)
        v.findViewById<ImageView>(R.id.audioImage).setOnClickListener(listener)
        v.findViewById<TextView>(R.id.fileSize).setOnClickListener(listener)
        v.findViewById<ConstraintLayout>(R.id.linearLayoutMusicFile).setOnClickListener(listener)
        v.findViewById<ImageView>(R.id.btnFileOption).setOnClickListener(listener)
        v.findViewById<TextView>(R.id.fileType).setOnClickListener(listener)
    }
}
