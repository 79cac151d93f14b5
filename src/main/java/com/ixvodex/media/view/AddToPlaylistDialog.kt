/*
 * Builds an AlertDialog listing the local playlists from the shared Playlist cache, and appends
 * the song to the one tapped, which saves at once.
 */
package com.ixvodex.media.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ixvodex.media.app.App
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.setting.model.Playlist
import com.musicplayer.mp3player.playermusic.R

/**
 * Lists the local playlists; the one chosen gets the song.
 */
class AddToPlaylistDialog(val ctx: Context, val audioData: AudioData) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val app = ctx.applicationContext as App
        val playlists = Playlist.getInstance(app.appDatabase.playlistDao(), ctx).filter { !it.youtubePlaylist }
        return AlertDialog.Builder(ctx)
            .setTitle(R.string.add_to_playlist)
            .setItems(playlists.map { it.name }.toTypedArray()) { _, which -> playlists[which].append(audioData.id) }
            .create()
    }
}
