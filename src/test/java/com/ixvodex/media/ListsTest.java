/*
 * Robolectric tests of the folder, artist and playlist screens over four stored songs in three
 * folders. They lay the lists out and read the rows' texts, tap rows and buttons, and then check
 * the started intents, the playback service's song and queue position, and the playlist table.
 * Background loads run inline, and the main looper is idled so posted work finishes before each
 * read.
 */
package com.ixvodex.media;

import static com.ixvodex.media.MainScreenTest.song;
import static com.ixvodex.media.MainScreenTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvodex.media.activity.FolderActivity;
import com.ixvodex.media.activity.ListMusicActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.musicplayer.mp3player.playermusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private App app;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        MainScreenTest.MediaProvider.rows.clear();
        // AsyncTask work runs on the calling thread, so loads finish before the test reads the
        // lists.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The arguments are id, title, artist, path and size in bytes. The folder "Rôck" carries
        // an accent for the search test, and the folder "Alpha" shares its name with a title.
        song(1, "Beta", "Ann", "/sdcard/Music/Rôck/beta.mp3", 3145728);
        song(2, "Alpha", "Bob", "/sdcard/Music/Rôck/alpha.flac", 2048);
        song(3, "Gamma", "Ann", "/sdcard/Music/Pop/gamma.mp3", 100);
        song(4, "Delta", "Cid", "/sdcard/Alpha/delta.mp3", 100);
    }

    private static void idle() {
        // Runs the main-looper work due within the next 500 ms of clock time, including delayed
        // posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The rows' texts of view id (laid out first). */
    static List<String> texts(Activity activity, int rcId, int id) {
        idle();
        RecyclerView rc = activity.findViewById(rcId);
        rc.measure(0, 0);
        // A large layout makes every row a child, since the recycler creates views only for rows
        // that fit.
        rc.layout(0, 0, 5000, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rc.getChildCount(); i++) {
            texts.add(((TextView) rc.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static View row(Activity activity, int rcId, int i) {
        return ((RecyclerView) activity.findViewById(rcId)).getChildAt(i);
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void foldersRefreshShuffleTapAndPopup() throws Exception {
        startMain();
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class).setup().get();
        int rc = R.id.activity_folder_rcView, name = R.id.item_list_audio_view234_tvName;
        // Folders are listed by name, and index 2, "Rôck", holds two songs.
        assertEquals(List.of("Alpha", "Pop", "Rôck"), texts(activity, rc, name));
        assertEquals("2 songs", texts(activity, rc, R.id.item_list_audio_view234_tvCount).get(2));

        // A song is added after the first load and write permission is granted. The swipe's
        // listener is then called directly through its private field instead of by a pull gesture.
        song(5, "Eps", "Dan", "/sdcard/New/eps.mp3", 100);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.activity_folder_swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Polls until a fourth folder appears, at most 200 times 10 ms apart; the new folder must
        // come after the sorted ones.
        for (int i = 0; i < 200 && texts(activity, rc, name).size() < 4; i++) Thread.sleep(10);
        assertEquals(List.of("Alpha", "Pop", "Rôck", "New"), texts(activity, rc, name));
        assertFalse(swipe.isRefreshing());

        // Shuffle must start playback from the folder list and record folder type 1, the playing
        // song, and a folder that holds that song.
        activity.findViewById(R.id.activity_folder_ivShuffle).performClick();
        Setting setting = Setting.getInstance(app.appDatabase.settingDao());
        IMediaPlaybackService service = MusicUtils.INSTANCE.getSService();
        assertTrue(service.isPlaying());
        assertEquals(1, setting.currentFolderType);
        assertEquals(setting.currentSong, service.getAudioId());
        assertTrue(DataHolderNew.listMusicByFolder.get(setting.currentFolderName).contains(DataHolderNew.listMusicById.get(setting.currentSong)));

        row(activity, rc, 2).performClick();
        Intent intent = started(activity);
        assertEquals(ListMusicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("type", 0));
        // A folder tap opens its songs with type 1 and the full path as the name.
        assertEquals("/sdcard/Music/Rôck", intent.getStringExtra("name"));

        row(activity, rc, 3).findViewById(R.id.item_list_audio_view234_ivMore).performClick();
        idle();
        View bg = activity.findViewById(R.id.activity_folder_bgPopupWindow);
        // The more button on row 3 shows the popup's dimmed background.
        assertEquals(View.VISIBLE, bg.getVisibility());
        // The first back closes the popup and keeps the screen; the second one finishes the
        // screen.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, bg.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void folderSearchIgnoresCaseAndAccentsAndClearingShowsAll() throws Exception {
        startMain();
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class).setup().get();
        int rc = R.id.activity_folder_rcView, name = R.id.item_list_audio_view234_tvName;
        activity.findViewById(R.id.activity_folder_actionbar_ivSearch).performClick();
        EditText search = activity.findViewById(R.id.activity_folder_actionbar_etSearch);
        search.setText("ROC");
        // Matching ignores case and accents: "ROC" and "rôc" both find "Rôck".
        assertEquals(List.of("Rôck"), texts(activity, rc, name));
        search.setText("rôc");
        assertEquals(List.of("Rôck"), texts(activity, rc, name));
        View noData = activity.findViewById(R.id.activity_folder_tvNoData);
        search.setText("zz");
        assertEquals(List.of(), texts(activity, rc, name));
        assertEquals(View.VISIBLE, noData.getVisibility());
        // Clearing the text brings back every folder and hides the no-data text.
        search.setText("");
        assertEquals(List.of("Alpha", "Pop", "Rôck"), texts(activity, rc, name));
        assertEquals(View.GONE, noData.getVisibility());

        List<Runnable> pending = new ArrayList<>();
        // From here searches are held instead of run, then run in the order they were made. The
        // list must end showing all folders, matching the empty text typed last.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        search.setText("pop");
        search.setText("");
        pending.forEach(Runnable::run);
        assertEquals(List.of("Alpha", "Pop", "Rôck"), texts(activity, rc, name));
    }

    private ListMusicActivity list(int type, String name, long id) {
        // Type 1 names a folder path, 2 an artist, and 3 a playlist, which also passes its id.
        Intent intent = new Intent(app, ListMusicActivity.class).putExtra("type", type).putExtra("name", name).putExtra("id", id);
        return Robolectric.buildActivity(ListMusicActivity.class, intent).setup().get();
    }

    @Test
    public void listMusicForFolderArtistAndPlaylist() throws Exception {
        startMain();
        int rc = R.id.activity_list_music_rcView;
        ListMusicActivity folder = list(1, "/sdcard/Music/Rôck", 0);
        // A folder's songs are sorted by title, with sizes and upper-case file types: 2048 bytes
        // show as "2.0 KB" and 3145728 as "3.0 MB".
        assertEquals(List.of("Alpha", "Beta"), texts(folder, rc, R.id.fileName));
        assertEquals(List.of("2.0 KB", "3.0 MB"), texts(folder, rc, R.id.fileSize));
        assertEquals(List.of("FLAC", "MP3"), texts(folder, rc, R.id.fileType));
        row(folder, rc, 1).performClick();
        IMediaPlaybackService service = MusicUtils.INSTANCE.getSService();
        assertEquals(1, service.getAudioId());
        // Tapping "Beta", second in the list, plays song 1 at queue position 1, so the queue
        // follows the order shown.
        assertEquals(1, service.getQueuePosition());

        ListMusicActivity artist = list(2, "Ann", 0);
        assertEquals(List.of("Beta", "Gamma"), texts(artist, rc, R.id.fileName));
        row(artist, rc, 1).performClick();
        assertEquals(3, service.getAudioId());

        Playlist favorite = Playlist.getInstance(app.appDatabase.playlistDao(), app).get(0);
        // Appended as 3 then 2, and listed in that order rather than by title.
        favorite.append(new long[]{3, 2});
        ListMusicActivity playlist = list(3, favorite.getName(), favorite.id);
        assertEquals(List.of("Gamma", "Alpha"), texts(playlist, rc, R.id.fileName));
        row(playlist, rc, 0).findViewById(R.id.btnFileOption).performClick();
        // The option button on "Gamma" takes song 3 out of the favourite list, leaving "2" stored
        // and one row shown.
        assertEquals("2", app.appDatabase.playlistDao().getListFavorite());
        assertEquals(List.of("Alpha"), texts(playlist, rc, R.id.fileName));
        row(playlist, rc, 0).performClick();
        assertEquals(2, service.getAudioId());
    }

    @Test
    public void mainShowsArtistsAndPlaylists() throws Exception {
        MainActivityNew activity = startMain();
        int artists = R.id.activity_main_rcArtists, playlists = R.id.activity_main_rcPlaylists;
        // Artists are listed by name with their counts, and a count of one takes the singular
        // form.
        assertEquals(List.of("Ann", "Bob", "Cid"), texts(activity, artists, R.id.folder_item_grid_tvName));
        assertEquals(List.of("2 songs", "1 song", "1 song"), texts(activity, artists, R.id.folder_item_grid_tvCount));
        row(activity, artists, 0).performClick();
        Intent intent = started(activity);
        assertEquals(ListMusicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("type", 0));
        assertEquals("Ann", intent.getStringExtra("name"));

        int name = R.id.folder_item_grid_tvName;
        // Besides the favourite list, the last tile is the one that adds a playlist.
        assertEquals(List.of("Favorite", "New playlist"), texts(activity, playlists, name));
        row(activity, playlists, 1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // OK with no name typed is refused with a toast, and the table keeps its single playlist.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.lists_playlist_name_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(1, app.appDatabase.playlistDao().getAll().size());

        row(activity, playlists, 1).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Road");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A named playlist is shown before the add tile and stored second in the table.
        assertEquals(List.of("Favorite", "Road", "New playlist"), texts(activity, playlists, name));
        assertEquals("Road", app.appDatabase.playlistDao().getAll().get(1).getName());
        row(activity, playlists, 1).performClick();
        intent = started(activity);
        // Tapping it opens its songs with type 3 and its stored id.
        assertEquals(3, intent.getIntExtra("type", 0));
        assertEquals(app.appDatabase.playlistDao().getAll().get(1).id, intent.getLongExtra("id", 0));
    }
}
