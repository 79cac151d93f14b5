/*
 * Room access to the one settings row. get returns null while the table is empty.
 */
package com.ixvodex.media.setting.model;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface SettingDao {
    @Query("SELECT * FROM Setting LIMIT 1")
    Setting get();

    @Insert
    void insert(Setting setting);

    @Update
    void update(Setting setting);
}
