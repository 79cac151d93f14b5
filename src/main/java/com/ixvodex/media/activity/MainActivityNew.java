/*
 * Sets up the main screen. The playlists row is drawn at once, while the folders and artists wait
 * until DataHolderNew has loaded the songs, which needs the storage permission. The activity binds
 * MediaPlaybackService for its whole lifetime and hands the service to MusicUtils, through which
 * song taps play. Buttons and the side menu, for which this class is the SlideMenuListener, open
 * the other screens: equalizer, search, queue, folders, the converter and its output folder.
 * keepScreenOn follows Setting's alwaysScreenOn.
 */
package com.ixvodex.media.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.activity.BaseActivity;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.DataHolderNewListener;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.view.ListAudioFileSection;
import com.ixvodex.media.view.SlideMenu;
import com.ixvodex.media.view.SlideMenuListener;
import com.ixvodex.media.view.ListAudioFolderAdapter;
import com.ixvodex.media.view.ListPlaylistAdapter;
import com.musicplayer.mp3player.playermusic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The main screen that the splash, the theme picker, notifications and restarts open: the songs
 * by folder, played through the bound MediaPlaybackService.
 */
public class MainActivityNew extends BaseActivity implements SlideMenuListener {
    private static final int REQUEST_STORAGE = 1;
    private App application;
    /**
     * Set and cleared only by serviceConnection. It is null before binding completes and after a
     * disconnect, so callers of getmService must allow for null.
     */
    private IMediaPlaybackService mService;
    private RecyclerView rcView;
    private DrawerLayout drawerLayout;

    /**
     * Keeps mService and the service held by MusicUtils in step, so plays through MusicUtils reach
     * the same bound service.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((MediaPlaybackService.LocalBinder) binder).getService();
            MusicUtils.INSTANCE.setSService(mService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            MusicUtils.INSTANCE.setSService(null);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        application = (App) baseApplication;
        // The screen stays on while this window is shown, but only if the stored setting asks for
        // it.
        keepScreenOn(Setting.getInstance(application.appDatabase.settingDao()).alwaysScreenOn);
        rcView = findViewById(R.id.activity_main_rcView);
        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
        // Playlists do not need the scanned songs, so they are shown before the permission check.
        showPlaylists();
        findViewById(R.id.activity_main_tvEqualizer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(baseActivity, EqualizerActivity.class));
            }
        });
        drawerLayout = findViewById(R.id.activity_main_drawer);
        ((SlideMenu) findViewById(R.id.activity_main_slideMenu)).setSlideMenuListener(this);
        findViewById(R.id.activity_main_ivMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        findViewById(R.id.activity_main_ivSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(baseActivity, SearchActivity.class));
            }
        });
        // The YouTube queue while the overlay plays what played last, else the service's queue.
        findViewById(R.id.activity_main_tvQueue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both conditions must hold: youtubeLast alone is not enough once the overlay
                // service instance is gone.
                boolean youtube = application.youtubeLast && OverlayServiceYoutube.overlayServiceYoutube != null;
                startActivity(new Intent(baseActivity, youtube ? PlayingListYoutubeActicity.class : PlayingListActicity.class));
            }
        });
        // BIND_AUTO_CREATE creates the service if it is not running; onDestroy unbinds it.
        bindService(new Intent(baseActivity, MediaPlaybackService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // If the permission is already granted the songs load at once; otherwise
        // onRequestPermissionsResult loads them once it is granted.
        if (ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadSongs();
        } else {
            ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults[0] belongs to READ_EXTERNAL_STORAGE, the first permission requested. A
        // denial, or an empty result from a cancelled request, loads nothing and leaves the song
        // views empty.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadSongs();
        }
    }

    private void loadSongs() {
        // The listener runs once loading has finished, so showSongs and showArtists read filled
        // lists.
        DataHolderNew.load(baseActivity, application.appDatabase, new DataHolderNewListener() {
            @Override
            public void onLoaded() {
                showSongs();
                showArtists();
            }
        });
    }

    /** One section a folder, headed by the folder's name; a tap plays the folder from that song. */
    private void showSongs() {
        SectionedRecyclerViewAdapter adapter = new SectionedRecyclerViewAdapter();
        // Sections follow the map's iteration order. Each section's callback holds its own folder
        // list, so a tap queues only that folder's songs.
        for (Map.Entry<String, ArrayList<AudioData>> folder : DataHolderNew.getListMusicByFolder().entrySet()) {
            final ArrayList<AudioData> songs = folder.getValue();
            // The header is the last segment of the folder path, so /sdcard/Music gives Music.
            ListAudioFileSection section = new ListAudioFileSection(baseActivity, adapter, songs, new java.io.File(folder.getKey()).getName());
            section.getOnItemClickListener().add(new Function2<View, AudioData, Unit>() {
                @Override
                public Unit invoke(View view, AudioData audioData) {
                    MusicUtils.INSTANCE.play(songs, audioData);
                    return Unit.INSTANCE;
                }
            });
            adapter.addSection(section);
        }
        // Each call sets a new adapter in place of the old one, so calling again rebuilds every
        // section.
        rcView.setAdapter(adapter);
    }

    private ListPlaylistAdapter playlistAdapter;

    /** The artists by name with their song counts; a tap opens that artist's songs. */
    public void showArtists() {
        // Counts songs per artist name: for songs by A, b and A the map holds A=2 and b=1.
        Map<String, Integer> counts = new HashMap<>();
        for (AudioData audioData : DataHolderNew.listMusicAllSorted) {
            Integer count = counts.get(audioData.getArtist());
            counts.put(audioData.getArtist(), count == null ? 1 : count + 1);
        }
        ArrayList<Pair<String, Integer>> artists = new ArrayList<>();
        for (Map.Entry<String, Integer> artist : counts.entrySet()) {
            artists.add(new Pair<>(artist.getKey(), artist.getValue()));
        }
        // Sorting ignores case, so b, A and C come out as A, b, C; plain compareTo would give A,
        // C, b.
        Collections.sort(artists, new Comparator<Pair<String, Integer>>() {
            @Override
            public int compare(Pair<String, Integer> lhs, Pair<String, Integer> rhs) {
                return lhs.getFirst().compareToIgnoreCase(rhs.getFirst());
            }
        });
        RecyclerView rcArtists = findViewById(R.id.activity_main_rcArtists);
        rcArtists.setLayoutManager(new LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false));
        // Each call makes a fresh adapter, which is how onClickArtist redraws the row.
        ListAudioFolderAdapter adapter = new ListAudioFolderAdapter(rcArtists, baseActivity, artists, ListMusicActivity.TYPE_ARTIST);
        adapter.getOnItemClickListener().add(new Function2<View, Pair<String, Integer>, Unit>() {
            @Override
            public Unit invoke(View view, Pair<String, Integer> artist) {
                Intent intent = new Intent(baseActivity, ListMusicActivity.class);
                intent.putExtra("type", ListMusicActivity.TYPE_ARTIST);
                // The name goes in "name", which ListMusicActivity matches exactly against each
                // song's artist.
                intent.putExtra("name", artist.getFirst());
                startActivity(intent);
                return Unit.INSTANCE;
            }
        });
        rcArtists.setAdapter(adapter);
    }

    /** The playlists, then the item adding one; a tap opens the playlist's songs. */
    private void showPlaylists() {
        RecyclerView rcPlaylists = findViewById(R.id.activity_main_rcPlaylists);
        rcPlaylists.setLayoutManager(new LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets a new ArrayList that holds the same Playlist objects, so changes to a
        // playlist's songs show when onResume redraws the row.
        playlistAdapter = new ListPlaylistAdapter(baseActivity, new ArrayList<>(Playlist.getInstance(application.appDatabase.playlistDao(), baseActivity)));
        playlistAdapter.getOnItemClickListener().add(new Function2<View, Playlist, Unit>() {
            @Override
            public Unit invoke(View view, Playlist playlist) {
                Intent intent = new Intent(baseActivity, ListMusicActivity.class);
                intent.putExtra("type", ListMusicActivity.TYPE_PLAYLIST);
                intent.putExtra("name", playlist.getName());
                // ListMusicActivity uses the id to find the playlist again; the name serves only
                // as the title.
                intent.putExtra("id", playlist.id);
                startActivity(intent);
                return Unit.INSTANCE;
            }
        });
        rcPlaylists.setAdapter(playlistAdapter);
    }

    /** A playlist's songs may have changed on the screen it opened. */
    @Override
    protected void onResume() {
        super.onResume();
        // showPlaylists sets playlistAdapter in onCreate, which runs before the first onResume, so
        // the adapter is set here.
        playlistAdapter.notifyDataSetChanged();
    }

    /** The side menu's rows. */
    @Override
    public void onClickVideo() {
        // Opens the same SearchActivity as the search button, with the extra "position" set to 1.
        startActivity(new Intent(baseActivity, SearchActivity.class).putExtra("position", 1));
    }

    @Override
    public void onClickMp3Converter() {
        startActivity(new Intent(baseActivity, SelectVideoConvert.class));
    }

    @Override
    public void onClickMp3Converted() {
        Intent intent = new Intent(baseActivity, ListMusicActivity.class);
        intent.putExtra("type", ListMusicActivity.TYPE_FOLDER);
        // This is the folder VideoConverter writes to, Music/AudioConverted, given as a full path
        // because ListMusicActivity looks folders up by path.
        intent.putExtra("name", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/AudioConverted");
        startActivity(intent);
    }

    @Override
    public void onClickArtist() {
        // Closes the drawer and rebuilds the artists row from the current song list.
        drawerLayout.closeDrawer(GravityCompat.START);
        showArtists();
    }

    @Override
    public void onClickFolder() {
        startActivity(new Intent(baseActivity, FolderActivity.class));
    }

    /**
     * May return null while the service is not bound.
     */
    public IMediaPlaybackService getmService() {
        return mService;
    }

    /**
     * Called from onCreate with Setting's alwaysScreenOn; the flag applies only to this activity's
     * window.
     */
    public void keepScreenOn(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the bind in onCreate; without the unbind, the connection would leak when the
        // activity is destroyed.
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
