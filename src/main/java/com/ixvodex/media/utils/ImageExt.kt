/*
 * Image helpers: decoding a bitmap from a uri string with a fallback icon, and setting an
 * ImageView's drawable by resource id.
 */
package com.ixvodex.media.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.musicplayer.mp3player.playermusic.R

/**
 * The picture at a path or content uri (a song's album art); the song icon when it can't be read.
 */
fun Context.getImageBitmap(path: String): Bitmap {
    val bitmap = try {
        // A null stream or undecodable data yields null, and use closes the stream either way.
        contentResolver.openInputStream(Uri.parse(path))?.use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        null
    }
    return bitmap ?: BitmapFactory.decodeResource(resources, R.drawable.ext_ic_song)
}

fun ImageView.setImageViewDrawable(res: Int) {
    setImageDrawable(ContextCompat.getDrawable(context, res))
}
