/*
 * Pairs a song with the check mark its queue row shows; the song is fixed, and only the mark
 * changes, through setChecked.
 */
package com.ixvodex.media.entity;

import com.ixvodex.media.media.AudioData;

/**
 * A row of the playing queue: the song and whether it is checked for deletion.
 */
public class AudioDataExt {
    private AudioData audioData;
    private boolean checked;

    public AudioDataExt(AudioData audioData, boolean checked) {
        this.audioData = audioData;
        this.checked = checked;
    }

    public AudioData getAudioData() {
        return audioData;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
