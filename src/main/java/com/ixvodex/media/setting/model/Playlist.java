package com.ixvodex.media.setting.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.musicplayer.mp3player.playermusic.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A playlist: its song ids kept as one string joined by "¥¥". The favourite playlist is made
 * on first use.
 */
@Entity
public class Playlist {
    public static final String SEPARATOR = "¥¥";
    private static List<Playlist> instance;

    @PrimaryKey(autoGenerate = true)
    public long id;
    public String name;
    public boolean youtubePlaylist;
    public boolean favorite;
    public String ids = "";
    @Ignore
    public PlaylistDao playlistDao;

    /**
     * All playlists, the favourite first; loaded once, and again for another database's DAO.
     */
    public static List<Playlist> getInstance(PlaylistDao dao, Context context) {
        if (dao != null && (instance == null || instance.isEmpty() || instance.get(0).playlistDao != dao)) {
            if (dao.getListFavorite() == null) {
                Playlist favorite = new Playlist();
                favorite.name = context.getString(R.string.playlist_name_favorite);
                favorite.favorite = true;
                dao.insert(favorite);
            }
            instance = new ArrayList<>(dao.getAll());
            for (Playlist playlist : instance) {
                playlist.playlistDao = dao;
            }
        }
        return instance;
    }

    public List<String> getIdList() {
        return TextUtils.isEmpty(ids) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(ids.split(SEPARATOR)));
    }

    private void save(List<String> list) {
        ids = TextUtils.join(SEPARATOR, list);
        if (playlistDao != null) {
            playlistDao.update(this);
        }
    }

    public void append(long songId) {
        List<String> list = getIdList();
        if (!list.contains(String.valueOf(songId))) {
            list.add(String.valueOf(songId));
        }
        save(list);
    }

    public void append(long[] songIds) {
        List<String> list = getIdList();
        for (long songId : songIds) {
            if (!list.contains(String.valueOf(songId))) {
                list.add(String.valueOf(songId));
            }
        }
        save(list);
    }

    public void remove(long songId) {
        List<String> list = getIdList();
        list.remove(String.valueOf(songId));
        save(list);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        if (playlistDao != null) {
            playlistDao.update(this);
        }
    }

    public void setYoutubePlaylist(boolean youtubePlaylist) {
        this.youtubePlaylist = youtubePlaylist;
    }
}
