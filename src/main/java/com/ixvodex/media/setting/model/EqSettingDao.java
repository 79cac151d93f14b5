/*
 * Room queries for presets. getAll orders by id, the order in which EqSetting caches them, and get
 * returns null when no row has the id.
 */
package com.ixvodex.media.setting.model;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface EqSettingDao {
    @Query("SELECT * FROM EqSetting ORDER BY id")
    List<EqSetting> getAll();

    @Query("SELECT * FROM EqSetting WHERE id = :id")
    EqSetting get(long id);

    @Insert
    long insert(EqSetting eqSetting);

    @Update
    void update(EqSetting eqSetting);
}
