/*
 * Room entity for playlists, with a static list shared by all screens. getInstance makes sure the
 * local favourite row exists, loads every row and attaches the DAO to each. Every edit turns the
 * joined string into a list with getIdList, changes it and hands it to save, which writes the row
 * back only when a DAO is attached. The YouTube favourite helpers look up or create their row in
 * that same cached list through the application's database.
 */
package com.ixvodex.media.setting.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;
import com.ixvodex.media.app.App;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.musicplayer.mp3player.playermusic.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A playlist: its song ids kept as one string joined by "¥¥". The favourite playlist is made
 * on first use. A YouTube playlist (youtubePlaylist) keeps each item as its Gson JSON in the same
 * joined string; the YouTube favourites are the YouTube playlist marked favorite, made on the
 * first add.
 */
@Entity
public class Playlist {
    /**
     * No entry may contain this text, or getIdList splits it into several entries.
     */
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
        // Also reloads when the cache is empty. A null DAO before any load returns null.
        if (dao != null && (instance == null || instance.isEmpty() || instance.get(0).playlistDao != dao)) {
            if (dao.getListFavorite() == null) {
                Playlist favorite = new Playlist();
                favorite.name = context.getString(R.string.playlist_name_favorite);
                favorite.favorite = true;
                // getAll sorts favourites first. With a local favourite at id 1, "Road" at id 2
                // and the YouTube favourite at id 3, the order is 1, 3, 2.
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
        // Returns a fresh mutable list, so edits stay local until save; "12¥¥40" gives the entries
        // 12 and 40.
        return TextUtils.isEmpty(ids) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(ids.split(SEPARATOR)));
    }

    private void save(List<String> list) {
        // An empty list joins to "", which reads back as no entries.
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

    /**
     * The list is checked as it grows, so ids 5, 5, 7 added to "5" give "5¥¥7".
     */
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
        // Removes the first matching entry only. An absent id changes nothing, but the row is
        // still saved.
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
        // Changes only the field; it reaches the database with the row's next update.
        this.youtubePlaylist = youtubePlaylist;
    }

    /** Appends the items not in this YouTube playlist yet. */
    public void addYoutubeItems(Context context, ArrayList<ResultYoutubeV3.Search> items) {
        List<String> list = getIdList();
        for (ResultYoutubeV3.Search item : items) {
            String json = new Gson().toJson(item);
            // Duplicates are judged by the whole JSON text, unlike entriesOf, which compares video
            // ids.
            if (!list.contains(json)) {
                list.add(json);
            }
        }
        save(list);
    }

    private static Playlist youtubeFavorite(Context context, boolean create) {
        // Uses the application's database rather than a passed DAO, so the shared cache is loaded
        // through it.
        PlaylistDao dao = ((App) context.getApplicationContext()).appDatabase.playlistDao();
        List<Playlist> playlists = getInstance(dao, context);
        for (Playlist playlist : playlists) {
            if (playlist.youtubePlaylist && playlist.favorite) {
                return playlist;
            }
        }
        if (!create) {
            return null;
        }
        Playlist playlist = new Playlist();
        playlist.name = context.getString(R.string.playlist_name_youtube_favorite);
        playlist.youtubePlaylist = true;
        playlist.favorite = true;
        // The generated id is kept so later updates hit this row. The row also joins the cached
        // list, so the next lookup finds it without a reload.
        playlist.id = dao.insert(playlist);
        playlist.playlistDao = dao;
        playlists.add(playlist);
        return playlist;
    }

    /** The YouTube favourites' entries of that video, compared by video id. */
    private List<String> entriesOf(ResultYoutubeV3.Search item) {
        List<String> entries = new ArrayList<>();
        for (String json : getIdList()) {
            // Each entry is parsed as a Search to read its video id.
            if (item.getVideo_id().equals(new Gson().fromJson(json, ResultYoutubeV3.Search.class).getVideo_id())) {
                entries.add(json);
            }
        }
        return entries;
    }

    public static boolean checkYoutubeFavorite(Context context, ResultYoutubeV3.Search item) {
        Playlist favorite = youtubeFavorite(context, false);
        return favorite != null && !favorite.entriesOf(item).isEmpty();
    }

    public static void addYoutubeFavorite(Context context, ResultYoutubeV3.Search item) {
        ArrayList<ResultYoutubeV3.Search> items = new ArrayList<>();
        items.add(item);
        youtubeFavorite(context, true).addYoutubeItems(context, items);
    }

    public static void removeYoutubeFavorite(Context context, ResultYoutubeV3.Search item) {
        Playlist favorite = youtubeFavorite(context, false);
        if (favorite != null) {
            List<String> list = favorite.getIdList();
            // Removes every entry of that video, even where their JSON differs.
            list.removeAll(favorite.entriesOf(item));
            favorite.save(list);
        }
    }
}
