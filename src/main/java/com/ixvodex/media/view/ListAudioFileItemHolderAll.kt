/*
 * Shows one audio entry with album art, artist, size and file type. Clicks on the row and its
 * child views go to the section's onItemClickListener callbacks. The option button is the
 * exception: bind replaces its shared listener with one that opens the add-to-playlist dialog. The
 * art placeholder, text colours and option icon depend on whether the application reports a dark
 * theme.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.huyanh.base.BaseApplication
import com.musicplayer.mp3player.playermusic.R
import com.ixvodex.media.activity.MainActivityNew
import com.ixvodex.media.file.FileUtility
import com.ixvodex.media.media.AudioData

import java.io.File

class ListAudioFileItemHolderAll(val context: Context,
                               val v : View,
                               val section : ListAudioFileSection) : RecyclerView.ViewHolder(v){

    lateinit var value : AudioData

    /**
     * Looks up value only when clicked, so bind must have run before any click reaches it.
     */
    val listener : (View) -> Unit = { view : View ->
        section.onItemClickListener.forEach {
            it(view, value)
        }
    }

    /**
     * listener is declared above this block and is therefore set before initListener uses it.
     */
    init {
        initListener()
    }

    fun bind(value : AudioData){
        // The application context must be a BaseApplication, or this cast throws.
        val application: BaseApplication = context.applicationContext as BaseApplication
        this.value = value
        // An empty display name falls back to the file name of the data path, for example
        // "/music/a.mp3" shows "a.mp3".
        v.findViewById<TextView>(R.id.fileName).text = if (value.displayName != "") value.displayName else File(value.data).name
        v.findViewById<TextView>(R.id.fileSize).text = value.artist
        // Joins the converted size and the upper-cased extension, so an mp3 file shows the
        // FileUtility size text followed by "/MP3".
        v.findViewById<TextView>(R.id.fileType).text = "${FileUtility.convertFileSize(value.size)}/${File(value.data).extension.toUpperCase()}"

        // The dark branch only picks the placeholder; only the light branch recolours the three
        // texts and swaps the option icon.
        if (application.isDarkTheme()) {
            Glide.with(context).load(value.albumArt).apply(RequestOptions().placeholder(R.drawable.ext_ic_song)).into(v.findViewById<ImageView>(R.id.audioImage))
        } else {
            Glide.with(context).load(value.albumArt).apply(RequestOptions().placeholder(R.drawable.ext_ic_song_dark)).into(v.findViewById<ImageView>(R.id.audioImage))

            v.findViewById<TextView>(R.id.fileName).setTextColor(application.getColorDark())
            v.findViewById<TextView>(R.id.fileSize).setTextColor(application.getColorDark())
            v.findViewById<TextView>(R.id.fileType).setTextColor(application.getColorDark())
            v.findViewById<ImageView>(R.id.btnFileOption).setImageResource(R.drawable.ext_ic_more_preset_dark)
        }

        // The option button opens the add-to-playlist dialog instead of the shared item listener
        v.findViewById<ImageView>(R.id.btnFileOption).setOnClickListener {
            // Requires the context to be a MainActivityNew, since the dialog is shown through its
            // fragment manager.
            AddToPlaylistDialog(context, value).show((context as MainActivityNew).supportFragmentManager, "")
        }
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
