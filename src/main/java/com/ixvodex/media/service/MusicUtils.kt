/*
 * Starts playback of a song list through the bound playback service, and formats second counts as
 * clock text for the player's time labels.
 */
package com.ixvodex.media.service

import android.content.Context
import com.huyanh.base.util.Log
import com.ixvodex.media.media.AudioData
import java.util.Locale

object MusicUtils {
    /** The bound playback service; null until MainActivityNew has bound it. */
    var sService: IMediaPlaybackService? = null

    /** Plays the songs as the queue, from the one tapped. */
    fun play(songs: List<AudioData>, song: AudioData) {
        try {
            // The service gets every song's id and the tapped song's index. indexOf gives -1 when
            // the song is not in the list, and a null service skips the call.
            sService?.open(songs.map { it.id }.toLongArray(), songs.indexOf(song))
        } catch (e: Exception) {
            Log.e("error play: " + e.message)
        }
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on. */
    fun makeTimeString(context: Context, secs: Long): String = makeTimeString(context, secs, secs)

    /** Seconds as m:ss, or h:mm:ss when the duration reaches an hour, so both read alike. */
    fun makeTimeString(context: Context, secs: Long, durationSecs: Long): String {
        val s = Math.max(secs, 0)
        // Example: 75 seconds of a 4000-second track gives "0:01:15", and of a 200-second track
        // gives "1:15". Negative input is shown as 0.
        return if (durationSecs >= 3600 || s >= 3600) {
            String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
        } else {
            String.format(Locale.US, "%d:%02d", s / 60, s % 60)
        }
    }
}
