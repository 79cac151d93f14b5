/*
 * Scans the device's music through MediaStore and keeps the result in three static views: a list
 * sorted by display name, a map by id and a map by folder. load queries and sorts on a new thread.
 * It then builds the maps and swaps all three in on the main thread, before notifying EventBus
 * subscribers and the optional listener. Until the first load finishes, the views are empty.
 */
package com.ixvodex.media.setting;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.huyanh.base.util.EventBusEvent;
import com.ixvodex.media.media.AudioData;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The songs that MediaStore holds: all of them sorted by name, by id and by folder.
 */
public class DataHolderNew {
    /**
     * Each view is replaced by a new object on every load and never edited in place, so a
     * reference taken earlier keeps the old snapshot.
     */
    public static ArrayList<AudioData> listMusicAllSorted = new ArrayList<>();
    public static Map<Long, AudioData> listMusicById = new HashMap<>();
    /**
     * A TreeMap, so folders come out in the String order of their paths.
     */
    public static Map<String, ArrayList<AudioData>> listMusicByFolder = new TreeMap<>();

    public static Map<String, ArrayList<AudioData>> getListMusicByFolder() {
        return listMusicByFolder;
    }

    /**
     * Reads MediaStore's audio off the main thread, then, on the main thread, posts "action_gen_new_data"
     * and calls the listener.
     */
    public static void load(final Context context, AppDatabase db, final DataHolderNewListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AudioData> all = new ArrayList<>();
                // The column order here fixes the indexes read below: 0 id, 1 title, 2 artist, 3
                // path, 4 size, 5 album id.
                String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID};
                // A null cursor leaves the list empty, and the empty result is still published.
                Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                        MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String title = cursor.getString(1);
                        // A null title becomes empty text, while a null artist becomes the text
                        // "null" through String.valueOf. The album id is appended as the last
                        // segment of the art uri.
                        all.add(new AudioData(cursor.getLong(0), title == null ? "" : title, String.valueOf(cursor.getString(2)),
                                cursor.getString(3), cursor.getLong(4),
                                String.valueOf(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), cursor.getLong(5)))));
                    }
                    cursor.close();
                }
                // Sorting happens here, off the main thread, and ignores case.
                Collections.sort(all, new Comparator<AudioData>() {
                    @Override
                    public int compare(AudioData a, AudioData b) {
                        return a.getDisplayName().compareToIgnoreCase(b.getDisplayName());
                    }
                });
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Map<Long, AudioData> byId = new HashMap<>();
                        Map<String, ArrayList<AudioData>> byFolder = new TreeMap<>();
                        for (AudioData audioData : all) {
                            byId.put(audioData.getId(), audioData);
                            // The folder key is the parent directory of the song's file path.
                            String folder = new File(audioData.getData()).getParent();
                            // Since all is already sorted, each folder's list keeps name order.
                            if (!byFolder.containsKey(folder)) {
                                byFolder.put(folder, new ArrayList<AudioData>());
                            }
                            byFolder.get(folder).add(audioData);
                        }
                        listMusicAllSorted = all;
                        listMusicById = byId;
                        listMusicByFolder = byFolder;
                        // The open screens that list songs rebuild their lists on it.
                        EventBus.getDefault().post(new EventBusEvent("action_gen_new_data"));
                        if (listener != null) {
                            listener.onLoaded();
                        }
                    }
                });
            }
        }).start();
    }
}
