/*
 * Groups a named list of songs; the type is 0 until setType changes it, since the constructor
 * leaves it alone.
 */
package com.ixvodex.media.entity;

import com.ixvodex.media.media.AudioData;

import java.util.ArrayList;

/**
 * One row of a grouped song list: its name (a folder's path, for type 1) and its songs.
 */
public class ItemHome234 {
    private String name;
    /**
     * The caller's list, handed back by getList without copying.
     */
    private ArrayList<AudioData> list;
    private int type;

    public ItemHome234(String name, ArrayList<AudioData> list) {
        this.name = name;
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public ArrayList<AudioData> getList() {
        return list;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
