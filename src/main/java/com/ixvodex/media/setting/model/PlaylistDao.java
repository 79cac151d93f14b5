/*
 * Room queries for playlists. insert returns the new row's generated id.
 */
package com.ixvodex.media.setting.model;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface PlaylistDao {
    /**
     * Favourites come first, local and YouTube alike, then the rest by id.
     */
    @Query("SELECT * FROM Playlist ORDER BY favorite DESC, id")
    List<Playlist> getAll();

    /** The favourite playlist's song ids, joined by "¥¥"; null before it exists. */
    @Query("SELECT ids FROM Playlist WHERE favorite = 1 AND youtubePlaylist = 0 LIMIT 1")
    String getListFavorite();

    @Insert
    long insert(Playlist playlist);

    /**
     * Matches the row by its id.
     */
    @Update
    void update(Playlist playlist);
}
