/*
 * Inserts a history row and returns the id Room generated for it.
 */
package com.ixvodex.media.setting.model;

import androidx.room.Dao;
import androidx.room.Insert;

@Dao
public interface HistoryDao {
    @Insert
    long insert(History history);
}
