/*
 * Room entity for equalizer presets, with one static list shared by all callers. getInstance fills
 * that list, seeding the ten built-in presets into an empty table, and remembers its DAO. Every
 * gain setter writes the row back through that DAO at once, so a call to getInstance with a DAO
 * has to come before any setter.
 */
package com.ixvodex.media.setting.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * An equalizer preset: seven band gains in dB (-10 to 10). A preset's id is its position in
 * the list that getInstance returns: the seeded presets take ids from 0 and each added one the
 * next free id.
 */
@Entity
public class EqSetting {
    /**
     * Names and gain rows pair by index and must stay the same length. Each row lists the gains in
     * field order, eq60 to eq16k.
     */
    private static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};
    private static final double[][] PRESET_GAINS = {
            {3, 0, 0, 0, 3, 0, 0},
            {5, 3, -2, 4, 4, 3, 5},
            {6, 4, 0, 2, 4, 4, 2},
            {0, 0, 0, 0, 0, 0, 0},
            {3, 0, 0, 2, -1, 2, 3},
            {4, 1, 9, 3, 0, 2, 4},
            {5, 3, 0, 1, 3, 1, 3},
            {4, 2, -2, 2, 5, 3, 4},
            {-1, 2, 5, 1, -2, -1, 2},
            {5, 3, -1, -1, 3, 4, 5}};
    private static ArrayList<EqSetting> instance;
    @Ignore
    private static EqSettingDao eqSettingDao;

    /** Null for a new preset, so the database gives it the next id. */
    @PrimaryKey(autoGenerate = true)
    public Long id;
    public String name;
    public double eq60;
    public double eq150;
    public double eq400;
    public double eq1k;
    public double eq3k;
    public double eq8k;
    public double eq16k;

    public EqSetting() {
    }

    @Ignore
    public EqSetting(String name) {
        this.name = name;
    }

    /**
     * The presets, loaded once (seeded on first use) and again for another database's DAO; later
     * callers pass null.
     */
    public static ArrayList<EqSetting> getInstance(EqSettingDao dao) {
        // Reloads only when a DAO is given and either nothing is cached or the DAO differs. A null
        // DAO before any load returns null.
        if (dao != null && (instance == null || eqSettingDao != dao)) {
            List<EqSetting> all = dao.getAll();
            if (all.isEmpty()) {
                for (int i = 0; i < PRESET_NAMES.length; i++) {
                    EqSetting eq = new EqSetting(PRESET_NAMES[i]);
                    // A non-null id is inserted as given, so the seeded ids run 0 to 9; "Hip Hop"
                    // at index 6 gets id 6.
                    eq.id = (long) i;
                    double[] g = PRESET_GAINS[i];
                    eq.eq60 = g[0];
                    eq.eq150 = g[1];
                    eq.eq400 = g[2];
                    eq.eq1k = g[3];
                    eq.eq3k = g[4];
                    eq.eq8k = g[5];
                    eq.eq16k = g[6];
                    dao.insert(eq);
                }
                // Read back so the cache holds what was stored, in id order.
                all = dao.getAll();
            }
            eqSettingDao = dao;
            // A new ArrayList, so addEqInstance can append to it.
            instance = new ArrayList<>(all);
        }
        return instance;
    }

    /** Adds the stored preset with that id to the list. */
    public static void addEqInstance(EqSettingDao dao, long id) {
        // The row is read back by id, so the appended entry carries the database's values.
        getInstance(dao).add(dao.get(id));
    }

    private void save() {
        // Updates the row matched by this object's id.
        eqSettingDao.update(this);
    }

    public void setEq60(double eq60) {
        this.eq60 = eq60;
        save();
    }

    public void setEq150(double eq150) {
        this.eq150 = eq150;
        save();
    }

    public void setEq400(double eq400) {
        this.eq400 = eq400;
        save();
    }

    public void setEq1k(double eq1k) {
        this.eq1k = eq1k;
        save();
    }

    public void setEq3k(double eq3k) {
        this.eq3k = eq3k;
        save();
    }

    public void setEq8k(double eq8k) {
        this.eq8k = eq8k;
        save();
    }

    public void setEq16k(double eq16k) {
        this.eq16k = eq16k;
        save();
    }
}
