/*
 * Room entity for one play-history row. An id of 0 counts as unset, so Room generates one on
 * insert.
 */
package com.ixvodex.media.setting.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One played item: its video id, type (1 = YouTube), time, the item as JSON and an extra note.
 */
@Entity
public class History {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String videoId;
    public int type;
    public long time;
    public String json;
    public String extra;

    /**
     * Room also builds loaded rows through this constructor, matching parameters to fields by
     * name.
     */
    public History(String videoId, int type, long time, String json, String extra) {
        this.videoId = videoId;
        this.type = type;
        this.time = time;
        this.json = json;
        this.extra = extra;
    }
}
