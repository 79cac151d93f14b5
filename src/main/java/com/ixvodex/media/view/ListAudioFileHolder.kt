/*
 * Shows one song row of ListAudioFileAdapter's list and forwards clicks. The row and its option
 * button share one listener, which passes the tapped view and the bound song to every callback in
 * the adapter's list, so callbacks tell the two apart by the view.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.musicplayer.mp3player.playermusic.R
import com.ixvodex.media.file.FileUtility
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.utils.getImageBitmap

import java.io.File
import java.util.Locale

class ListAudioFileHolder(
    val context: Context,
    val v: View,
    val adapter: ListAudioFileAdapter,
    val type: Int,
    val folder: String
) : RecyclerView.ViewHolder(v) {

    /**
     * Set by bind; a click before the first bind would throw, because this lateinit value is still
     * unset.
     */
    lateinit var value: AudioData

    val listener = { event: View ->
        adapter.onItemClickListener.forEach { action ->
            action(event, value)
        }
    }

    init {
        v.setOnClickListener { event -> listener(event) }
        v.findViewById<ImageView>(R.id.btnFileOption).setOnClickListener { event -> listener(event) }
    }

    fun bind(value: AudioData) {
        this.value = value
        // An empty display name falls back to the file name from the path, so
        // "/sdcard/Music/Rôck/beta.mp3" shows as "beta.mp3".
        v.findViewById<TextView>(R.id.fileName).text =
            if (value.displayName != "") value.displayName else File(value.data).name
        v.findViewById<TextView>(R.id.fileSize).text = FileUtility.convertFileSize(value.size)
        // The type is the path's extension in upper case, so "alpha.flac" shows "FLAC"; a name
        // with no dot shows nothing.
        v.findViewById<TextView>(R.id.fileType).text = File(value.data).extension.uppercase(Locale.getDefault())
        v.findViewById<ImageView>(R.id.audioImage).setImageBitmap(context.getImageBitmap(value.albumArt.toString()))
    }
}
