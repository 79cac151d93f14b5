package com.ixvodex.media.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.musicplayer.mp3player.playermusic.R
import com.ixvodex.media.file.FileUtility
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.utils.getImageBitmap
import com.ixvodex.media.utils.setImageViewDrawable

import java.io.File
import java.util.Locale

class ListAudioFileHolder2(
    val context: Context,
    val v: View,
    val adapter: ListAudioFileAdapter2,
    val folder: String
) : RecyclerView.ViewHolder(v) {

    lateinit var value: AudioData

    val listener = { event: View ->
        adapter.onItemClickListener.forEach { action ->
            action(event, value)
        }
    }

    init {
        initListener()
    }

    fun bind(value: AudioData) {
        this.value = value
        // An empty displayName falls back to the file name of the path, e.g. "/music/a.mp3" shows
        // "a.mp3".
        v.findViewById<TextView>(R.id.fileName).text =
            if (value.displayName != "") value.displayName else File(value.data).name
        v.findViewById<TextView>(R.id.fileSize).text = FileUtility.convertFileSize(value.size)
        // A path with no extension gives an empty label, and "song.flac" shows FLAC.
        v.findViewById<TextView>(R.id.fileType).text = File(value.data).extension.uppercase(Locale.getDefault())
        if (folder == "\$\$\$") {
            v.findViewById<ImageView>(R.id.btnFileOption).setImageResource(R.drawable.ic_star)
        } else {
            v.findViewById<ImageView>(R.id.btnFileOption).setImageResource(R.drawable.ic_delete)
        }
        // Art is loaded for any albumArt other than the text "null". Only that text falls back to
        // an icon chosen by extension.
        if (value.albumArt != "null") {
            v.findViewById<ImageView>(R.id.audioImage).setImageBitmap(context.getImageBitmap(value.albumArt!!))
        } else {
            // Matching works on the upper-cased extension, so "a.Mp3" picks the MP3 icon. Unlisted
            // types get the generic music icon.
            when (File(value.data).extension.uppercase(Locale.getDefault())) {
                "MP3" -> v.findViewById<ImageView>(R.id.audioImage)
                    .setImageViewDrawable(R.drawable.ic_mp3_orange)
                "MP4" -> v.findViewById<ImageView>(R.id.audioImage)
                    .setImageViewDrawable(R.drawable.ic_mp4_orange)
                "WAV" -> v.findViewById<ImageView>(R.id.audioImage)
                    .setImageViewDrawable(R.drawable.ic_wav_orange)
                "AAC" -> v.findViewById<ImageView>(R.id.audioImage)
                    .setImageViewDrawable(R.drawable.ic_aac_orange)
                "WMA" -> v.findViewById<ImageView>(R.id.audioImage)
                    .setImageViewDrawable(R.drawable.ic_wma_orange)
                "FLAC" -> v.findViewById<ImageView>(R.id.audioImage)
                    .setImageViewDrawable(R.drawable.ic_flac_orange)
                else -> v.findViewById<ImageView>(R.id.audioImage)
                    .setImageViewDrawable(R.drawable.ic_music_file_orange)
            }
        }
    }

    /**
     * Listeners are set once per holder in init, not in bind. A recycled holder keeps one listener
     * per view and reports whichever item is bound at click time.
     */
    fun initListener() {
        v.setOnClickListener { event -> listener(event) }
        v.findViewById<TextView>(R.id.fileName).setOnClickListener { event -> listener(event) }
        v.findViewById<ImageView>(R.id.audioImage).setOnClickListener { event -> listener(event) }
        v.findViewById<TextView>(R.id.fileSize).setOnClickListener { event -> listener(event) }
        v.findViewById<ConstraintLayout>(R.id.linearLayoutMusicFile).setOnClickListener { event ->
            listener(event)
        }
        v.findViewById<ImageView>(R.id.btnFileOption).setOnClickListener { event -> listener(event) }
        v.findViewById<TextView>(R.id.fileType).setOnClickListener { event -> listener(event) }
    }
}
