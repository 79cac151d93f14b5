/*
 * Builds the song list for one folder, artist or playlist from the lists that DataHolderNew
 * already holds, and shows it in a RecyclerView. The adapter and the play callback both read
 * listData. So once a song is removed from a playlist, later plays start from the shortened list.
 */
package com.ixvodex.media.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.activity.BaseActivity;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.view.ListAudioFileAdapter;
import com.ixvodex.media.view.ListAudioFileAdapter2;
import com.musicplayer.mp3player.playermusic.R;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The songs of a folder (extra "type" 1, "name" = its path), an artist (type 2, "name") or a
 * playlist (type 3, "id" and "name"); a tap plays them from that song. In a playlist the row's button takes
 * the song out of it.
 */
public class ListMusicActivity extends BaseActivity {
    public static final int TYPE_FOLDER = 1;
    public static final int TYPE_ARTIST = 2;
    public static final int TYPE_PLAYLIST = 3;

    private final ArrayList<AudioData> listData = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_music);
        int type = getIntent().getIntExtra("type", TYPE_FOLDER);
        String name = getIntent().getStringExtra("name");
        // A missing name becomes an empty string, so the title, the folder lookup and the artist
        // comparison do not receive null.
        if (name == null) name = "";

        findViewById(R.id.activity_list_music_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.activity_list_music_tvTitle)).setText(type == TYPE_FOLDER ? new File(name).getName() : name);

        RecyclerView rcView = findViewById(R.id.activity_list_music_rcView);
        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));

        // Both branches use this callback; it plays the whole of listData, starting at the tapped
        // song.
        final Function2<View, AudioData, Unit> play = new Function2<View, AudioData, Unit>() {
            @Override
            public Unit invoke(View view, AudioData audioData) {
                MusicUtils.INSTANCE.play(listData, audioData);
                return Unit.INSTANCE;
            }
        };

        if (type == TYPE_PLAYLIST) {
            Playlist playlist = null;
            // The id is -1 when the extra is absent. The loop keeps the last playlist with a
            // matching id, and playlist stays null if none matches, which leaves the list empty.
            long id = getIntent().getLongExtra("id", -1);
            for (Playlist item : Playlist.getInstance(((App) baseApplication).appDatabase.playlistDao(), baseActivity)) {
                if (item.id == id) playlist = item;
            }
            // A YouTube playlist holds its items as JSON, not song ids.
            if (playlist != null && !playlist.youtubePlaylist) {
                for (String songId : playlist.getIdList()) {
                    // Song ids are stored as strings and parsed for the lookup. Ids with no loaded
                    // song are skipped, so only songs that DataHolderNew knows are listed.
                    AudioData audioData = DataHolderNew.listMusicById.get(Long.parseLong(songId));
                    if (audioData != null) listData.add(audioData);
                }
            }
            // A final copy, so that the click callback can use it.
            final Playlist current = playlist;
            final ListAudioFileAdapter2 adapter = new ListAudioFileAdapter2(rcView, baseActivity, listData,
                    playlist != null && playlist.favorite ? "$$$" : name);
            adapter.getOnItemClickListener().add(new Function2<View, AudioData, Unit>() {
                @Override
                public Unit invoke(View view, AudioData audioData) {
                    // The option button removes the song from the stored playlist and from
                    // listData and then redraws; any other tap plays.
                    if (view.getId() == R.id.btnFileOption) {
                        current.remove(audioData.getId());
                        listData.remove(audioData);
                        adapter.notifyDataSetChanged();
                        return Unit.INSTANCE;
                    }
                    return play.invoke(view, audioData);
                }
            });
            rcView.setAdapter(adapter);
        } else {
            if (type == TYPE_FOLDER) {
                // Folders are keyed by the full path passed as "name"; an unknown path shows an
                // empty list.
                ArrayList<AudioData> folder = DataHolderNew.getListMusicByFolder().get(name);
                if (folder != null) listData.addAll(folder);
            } else {
                // Artist songs keep the order of listMusicAllSorted, and the match is exact and
                // case-sensitive.
                for (AudioData audioData : DataHolderNew.listMusicAllSorted) {
                    if (name.equals(audioData.getArtist())) listData.add(audioData);
                }
            }
            ListAudioFileAdapter adapter = new ListAudioFileAdapter(rcView, baseActivity, listData, type, name);
            adapter.getOnItemClickListener().add(play);
            rcView.setAdapter(adapter);
        }
    }
}
