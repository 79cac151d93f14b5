/*
 * An immutable record of one video's MediaStore fields; being Serializable lets it travel inside
 * an Intent. Only the path, name and length have getters.
 */
package com.ixvodex.media.entity;

import java.io.Serializable;

/**
 * A video row of MediaStore, as SelectVideoConvert reads it; sent to VideoConverter as an extra.
 */
public class VideoItem implements Serializable {
    private final long id;
    private final String data;
    private final String album;
    private final String artist;
    private final String displayName;
    /** In milliseconds. */
    private final long duration;
    private final long size;

    public VideoItem(long id, String data, String album, String artist, String displayName, long duration, long size) {
        this.id = id;
        this.data = data;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.duration = duration;
        this.size = size;
    }

    public String getData() {
        return data;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getDuration() {
        return duration;
    }
}
