/*
 * Plays a queue of song ids through MediaPlayer, resolving each id to a file path with
 * DataHolderNew, and broadcasts its actions to the screens. Every song gets a new player plus new
 * Equalizer and DynamicsProcessing effects on that player's audio session. The effects are filled
 * from the last gains kept in fields, so an EQ change applies now and to later songs. Completion,
 * next and prev pick the following index from the shuffle and repeat modes of the shared Setting.
 * prepared guards every call that needs a loaded player.
 */
package com.ixvodex.media.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.audiofx.DynamicsProcessing
import android.media.audiofx.Equalizer
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ixvodex.media.app.App
import com.ixvodex.media.setting.DataHolderNew
import com.ixvodex.media.setting.model.EqSetting
import com.ixvodex.media.setting.model.Setting
import java.util.Random
import kotlin.math.abs

/**
 * Plays the queue of song ids with MediaPlayer, with shuffle (0 off, 1 on) and repeat (0 none,
 * 1 current, 2 all), and tells the screens through LocalBroadcastManager.
 */
class MediaPlaybackService : Service(), IMediaPlaybackService {
    /**
     * Action names sent through send(); only receivers registered with LocalBroadcastManager in
     * this process get them.
     */
    companion object {
        val PLAY_ACTION = "com.ixvodex.media.service.PLAY"
        val PAUSE_ACTION = "com.ixvodex.media.service.PAUSE"
        val NEXT_ACTION = "com.ixvodex.media.service.NEXT"
        val PREVIOUS_ACTION = "com.ixvodex.media.service.PREVIOUS"
        val NEW_PLAY_ACTION = "com.ixvodex.media.service.NEW_PLAY"
    }

    /**
     * Lets a bound client in the same process reach the service object directly.
     */
    inner class LocalBinder : Binder() {
        val service: MediaPlaybackService get() = this@MediaPlaybackService
    }

    private val binder = LocalBinder()
    /**
     * Replaced by playAt for each song; this first player is never loaded, and prepared keeps
     * calls off it.
     */
    private var player = MediaPlayer()
    private var prepared = false
    /**
     * Arrays are copied both in and out, so no caller shares this array.
     */
    private var queue = LongArray(0)
    /**
     * Out of range when the queue is empty, or after enqueueNoAction with a bad index; getAudioId
     * then returns -1.
     */
    private var queuePosition = 0
    /** Shuffle and repeat are the one Setting's, read at each pick, so a change from any screen is followed. */
    private val modes: Setting get() = Setting.getInstance(null)
    private var leftVolume = 1f
    private var rightVolume = 1f
    private val random = Random()
    /** The seven bands' centres in Hz and their gains in dB; bass and treble as (range Hz, gain dB). */
    private val bandHz = intArrayOf(60, 150, 400, 1000, 3000, 8000, 16000)
    private var eqGains = DoubleArray(7)
    private var bass = DoubleArray(2)
    private var treble = DoubleArray(2)
    private var equalizer: Equalizer? = null
    private var dynamics: DynamicsProcessing? = null

    /**
     * Headphones unplugged: pauses only if the setting asks for it and something is playing.
     */
    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Setting.getInstance(null)?.pausePauseWhenHeadsetPlugOut == true && isPlaying()) {
                pause()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        val setting = Setting.getInstance((application as App).appDatabase.settingDao())
        // The stored equalizer, with EQConfigFragment's formulas, until the screen sends new values.
        if (setting.eqEnable) {
            val eq = EqSetting.getInstance((application as App).appDatabase.eqSettingDao())[setting.eqPreset.toInt()]
            eqGains = doubleArrayOf(eq.eq60, eq.eq150, eq.eq400, eq.eq1k, eq.eq3k, eq.eq8k, eq.eq16k)
            // For example, bassRange 0 gives 20 + 5 × 20 = 120 Hz, and trebleRange 0 gives 18000 +
            // 5 × 400 = 20000 Hz.
            bass = doubleArrayOf(20.0 + (setting.bassRange + 5) * 20, setting.bassGain.toDouble())
            treble = doubleArrayOf(18000.0 + (setting.trebleRange + 5) * 400, setting.trebleGain.toDouble())
        }
        registerReceiver(noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
    }

    override fun onDestroy() {
        // The effects are released before the player whose session they sit on.
        unregisterReceiver(noisyReceiver)
        equalizer?.release()
        dynamics?.release()
        player.release()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder = binder

    private fun send(action: String) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(action))
    }

    /** Plays the song at that index of the queue from its start. */
    private fun playAt(index: Int) {
        // An out-of-range index, including any index into an empty queue, changes nothing.
        if (index < 0 || index >= queue.size) return
        queuePosition = index
        // A local song plays: the main screen's queue button opens the local queue again.
        (application as App).youtubeLast = false
        val audioData = DataHolderNew.listMusicById[queue[index]] ?: return
        player.release()
        // prepared drops before the swap, so position(), duration() and isPlaying() read 0 or
        // false instead of touching an unloaded player.
        prepared = false
        player = MediaPlayer()
        player.setDataSource(audioData.data)
        player.setOnCompletionListener { onCompletion() }
        // prepare is synchronous: the file is opened and read on the calling thread before start.
        player.prepare()
        prepared = true
        player.setVolume(leftVolume, rightVolume)
        // Effects are bound to an audio session and each new player has its own, so they are
        // rebuilt for it.
        attachEffects()
        player.start()
        // NEW_PLAY tells screens that a different song began, then PLAY gives its state.
        send(NEW_PLAY_ACTION)
        send(PLAY_ACTION)
    }

    /** Puts new effects on the new player's audio session, with the values last given. */
    private fun attachEffects() {
        equalizer?.release()
        dynamics?.release()
        equalizer = Equalizer(0, player.audioSessionId)
        equalizer!!.setEnabled(true)
        // DynamicsProcessing exists only from Android P, so older devices get the band equalizer
        // without bass and treble.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Pre-EQ of three bands: up to the bass range, up to the treble range (flat), above it.
            val config = DynamicsProcessing.Config.Builder(DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION,
                    2, true, 3, false, 0, false, 0, false).build()
            dynamics = DynamicsProcessing(0, player.audioSessionId, config)
            dynamics!!.setEnabled(true)
        }
        applyEQ()
        applyBassTreble()
    }

    /** Each band of the device's equalizer takes the gain of the band nearest its centre. */
    private fun applyEQ() {
        val fx = equalizer ?: return
        for (band in 0 until fx.numberOfBands) {
            // getCenterFreq returns milliHertz; dividing by 1000 gives Hz.
            val hz = fx.getCenterFreq(band.toShort()) / 1000
            // For example, a device band at 230 Hz is 80 Hz from 150 and 170 Hz from 400, so it
            // takes the 150 Hz gain.
            val nearest = bandHz.indices.minByOrNull { abs(bandHz[it] - hz) }!!
            // setBandLevel takes millibels, so 3.5 dB becomes 350.
            fx.setBandLevel(band.toShort(), (eqGains[nearest] * 100).toInt().toShort())
        }
    }

    private fun applyBassTreble() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        val fx = dynamics ?: return
        // Each pre-EQ band reaches up to its cutoff: band 0 gets the bass gain below bass[0] Hz,
        // and band 1 stays at 0 dB up to treble[0] Hz.
        fx.setPreEqBandAllChannelsTo(0, DynamicsProcessing.EqBand(true, bass[0].toFloat(), bass[1].toFloat()))
        fx.setPreEqBandAllChannelsTo(1, DynamicsProcessing.EqBand(true, treble[0].toFloat(), 0f))
        // With a treble range of 20000 Hz, only 20 to 24 kHz gets the treble gain.
        fx.setPreEqBandAllChannelsTo(2, DynamicsProcessing.EqBand(true, 24000f, treble[1].toFloat()))
    }

    /** Moving on to another song by itself, it tells the screens as next() does. */
    private fun onCompletion() {
        // Order matters: repeat-one wins over shuffle, shuffle over moving forward, and repeat-all
        // applies only after the last song. With no repeat, the last song ending only sends PAUSE.
        val index = when {
            modes.repeatMode == 1 -> queuePosition
            modes.shuffleMode != 0 && queue.isNotEmpty() -> shuffledIndex()
            queuePosition < queue.size - 1 -> queuePosition + 1
            modes.repeatMode == 2 -> 0
            else -> return send(PAUSE_ACTION)
        }
        // Taken before playAt changes queuePosition; repeat-one replays the same index and sends
        // no NEXT.
        val moved = index != queuePosition
        playAt(index)
        if (moved) send(NEXT_ACTION)
    }

    /** Another index of the queue than the current one, while there is another. */
    private fun shuffledIndex(): Int {
        if (queue.size < 2) return queuePosition
        // Draws from size − 1 slots and skips the current one: with 5 songs at index 2, the draws
        // 0 to 3 map to 0, 1, 3 and 4.
        val index = random.nextInt(queue.size - 1)
        return if (index >= queuePosition) index + 1 else index
    }

    override fun position(): Long = if (prepared) player.currentPosition.toLong() else 0

    override fun duration(): Long = if (prepared) player.duration.toLong() else 0

    /**
     * -1 when no valid song is current, as with an empty queue.
     */
    override fun getAudioId(): Long = if (queuePosition in queue.indices) queue[queuePosition] else -1

    override fun isPlaying(): Boolean = prepared && player.isPlaying

    override fun play() {
        // With nothing loaded yet, this loads and starts the current index instead of resuming.
        if (!prepared) {
            playAt(queuePosition)
            return
        }
        player.start()
        send(PLAY_ACTION)
    }

    override fun pause() {
        // PAUSE is sent even when nothing was playing.
        if (prepared && player.isPlaying) player.pause()
        send(PAUSE_ACTION)
    }

    override fun prev() {
        if (queue.isEmpty()) return
        // Without shuffle it wraps around: from index 0 of 5 songs it goes to 4.
        playAt(if (modes.shuffleMode != 0) shuffledIndex() else (queuePosition - 1 + queue.size) % queue.size)
        send(PREVIOUS_ACTION)
    }

    override fun next() {
        if (queue.isEmpty()) return
        // Without shuffle the last song wraps to the first, whereas onCompletion stops there
        // unless repeat-all is on.
        playAt(if (modes.shuffleMode != 0) shuffledIndex() else (queuePosition + 1) % queue.size)
        send(NEXT_ACTION)
    }

    override fun seek(pos: Long) {
        // MediaPlayer.seekTo takes int milliseconds, so pos is narrowed; the call is ignored
        // before a song is loaded.
        if (prepared) player.seekTo(pos.toInt())
    }

    override fun open(list: LongArray, position: Int) {
        // Copied, so later changes to the caller's array don't reach the queue.
        queue = list.copyOf()
        playAt(position)
    }

    override fun getQueue(): LongArray = queue.copyOf()

    override fun getQueuePosition(): Int = queuePosition

    override fun setQueuePosition(index: Int) = playAt(index)

    /** Moves one song; the playing one keeps playing at its new index. */
    override fun moveQueueItem(from: Int, to: Int) {
        // Both indexes must lie inside the queue, or nothing moves.
        if (from !in queue.indices || to !in queue.indices) return
        val list = queue.toMutableList()
        list.add(to, list.removeAt(from))
        queue = list.toLongArray()
        // Example: with a b c d e playing c at 2, moving 1 to 3 gives a c d b e, so c is now at 1;
        // moving 4 to 0 gives e a b c d, with c at 3.
        queuePosition = when {
            queuePosition == from -> to
            from < queuePosition && to >= queuePosition -> queuePosition - 1
            from > queuePosition && to <= queuePosition -> queuePosition + 1
            else -> queuePosition
        }
    }

    /** Replaces the queue and its position without starting anything. */
    override fun enqueueNoAction(list: LongArray, position: Int) {
        // Nothing is loaded, and position is stored unchecked, so one outside the list makes
        // getAudioId return -1.
        queue = list.copyOf()
        queuePosition = position
    }

    override fun setShuffleMode(shuffleMode: Int) {
        // Stored in the shared Setting, which onCompletion, next and prev read at each pick.
        modes.shuffleMode = shuffleMode
    }

    override fun setRepeatMode(repeatMode: Int) {
        modes.repeatMode = repeatMode
    }

    /** Band gains in dB. */
    override fun updateEQ(eq60: Double, eq150: Double, eq400: Double, eq1k: Double, eq3k: Double, eq8k: Double, eq16k: Double) {
        eqGains = doubleArrayOf(eq60, eq150, eq400, eq1k, eq3k, eq8k, eq16k)
        applyEQ()
    }

    /** The gain in dB of the frequencies up to range Hz. */
    override fun updateBass(range: Double, gain: Double) {
        bass = doubleArrayOf(range, gain)
        applyBassTreble()
    }

    /** The gain in dB of the frequencies above range Hz. */
    override fun updateTreble(range: Double, gain: Double) {
        treble = doubleArrayOf(range, gain)
        applyBassTreble()
    }

    /** The player's volume on each side, 0 to 1. */
    override fun updateLeftRight(right: Double, left: Double) {
        // right comes first among the parameters, while MediaPlayer.setVolume takes left, then
        // right.
        leftVolume = left.toFloat()
        rightVolume = right.toFloat()
        player.setVolume(leftVolume, rightVolume)
    }
}
