/*
 * Room entity for the single settings row, with one static cached copy. getInstance reads the row,
 * inserting an all-default one when the table is empty, and attaches the DAO. Each setter then
 * writes the whole row back at once. A public field assigned directly reaches the database only
 * with the next setter call.
 */
package com.ixvodex.media.setting.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * The player's settings: one row, loaded once and written back on each change.
 */
@Entity
public class Setting {
    private static Setting instance;

    /**
     * Not generated, so a row inserted by getInstance has id 0, and each update matches the row by
     * this id.
     */
    @PrimaryKey
    public long id;
    public int repeatMode;
    public int shuffleMode;
    /** Kept behind its accessors, so that Kotlin's `setting.eqEnable = on` stores the change. */
    private boolean eqEnable;
    public long eqPreset;
    public int trebleRange;
    public int trebleGain;
    public int bassRange;
    public int bassGain;
    public boolean pausePauseWhenHeadsetPlugOut;
    public boolean alwaysScreenOn;
    public int currentFolderType;
    public String currentFolderName;
    public long currentSong;
    /**
     * Not a column. It stays null until getInstance attaches it, and save checks for that.
     */
    @Ignore
    private SettingDao settingDao;

    /**
     * Loads the row through the given DAO the first time, and again when another database's DAO
     * is given; later callers pass null.
     */
    public static Setting getInstance(SettingDao dao) {
        // A null DAO before any load returns null.
        if (dao != null && (instance == null || instance.settingDao != dao)) {
            Setting setting = dao.get();
            if (setting == null) {
                setting = new Setting();
                // The blank row holds zeros, false and null in every field.
                dao.insert(setting);
            }
            setting.settingDao = dao;
            instance = setting;
        }
        return instance;
    }

    /** Room fills a loaded row through the setters before it has a DAO; that is no change. */
    private void save() {
        if (settingDao != null) {
            settingDao.update(this);
        }
    }

    /**
     * Room reads the private field through this getter and writes it through setEqEnable.
     */
    public boolean getEqEnable() {
        return eqEnable;
    }

    /**
     * Each setter stores its value and writes the whole row at once, including fields changed
     * directly since the last write.
     */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        save();
    }

    public void setShuffleMode(int shuffleMode) {
        this.shuffleMode = shuffleMode;
        save();
    }

    public void setEqEnable(boolean eqEnable) {
        this.eqEnable = eqEnable;
        save();
    }

    public void setEqPreset(long eqPreset) {
        this.eqPreset = eqPreset;
        save();
    }

    public void setTrebleRange(int trebleRange) {
        this.trebleRange = trebleRange;
        save();
    }

    public void setTrebleGain(int trebleGain) {
        this.trebleGain = trebleGain;
        save();
    }

    public void setBassRange(int bassRange) {
        this.bassRange = bassRange;
        save();
    }

    public void setBassGain(int bassGain) {
        this.bassGain = bassGain;
        save();
    }

    public void setPausePauseWhenHeadsetPlugOut(boolean pausePauseWhenHeadsetPlugOut) {
        this.pausePauseWhenHeadsetPlugOut = pausePauseWhenHeadsetPlugOut;
        save();
    }

    public void setAlwaysScreenOn(boolean alwaysScreenOn) {
        this.alwaysScreenOn = alwaysScreenOn;
        save();
    }

    public void setCurrentFolderType(int currentFolderType) {
        this.currentFolderType = currentFolderType;
        save();
    }

    public void setCurrentFolderName(String currentFolderName) {
        this.currentFolderName = currentFolderName;
        save();
    }

    public void setCurrentSong(long currentSong) {
        this.currentSong = currentSong;
        save();
    }
}
