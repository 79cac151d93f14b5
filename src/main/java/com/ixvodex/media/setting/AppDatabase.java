/*
 * Room database over four tables: the settings row, equalizer presets, playlists and play history.
 * Each abstract method hands out the DAO that Room generates for one of them.
 */
package com.ixvodex.media.setting;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.ixvodex.media.setting.model.EqSetting;
import com.ixvodex.media.setting.model.EqSettingDao;
import com.ixvodex.media.setting.model.History;
import com.ixvodex.media.setting.model.HistoryDao;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.PlaylistDao;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.setting.model.SettingDao;

/**
 * Any change to these entities needs a higher version and a migration, or Room will not open the
 * existing database.
 */
@Database(entities = {Setting.class, EqSetting.class, Playlist.class, History.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract SettingDao settingDao();

    public abstract PlaylistDao playlistDao();

    public abstract EqSettingDao eqSettingDao();

    public abstract HistoryDao historyDao();
}
