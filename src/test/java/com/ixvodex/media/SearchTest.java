/*
 * Robolectric tests drive the search screen end to end by typing or submitting queries and reading
 * back the rows the lists lay out. Each test starts a local SearchServer with 0 as its port,
 * publishes its base URL through the search.server system property, and seeds three songs into the
 * static DataHolderNew lists. Answers arrive on background threads, so every check goes through
 * expect, which idles the main looper until the rows match. setUp and tearDown must pair, so each
 * test gets a fresh server and the property never outlives it.
 */
package com.ixvodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.EventBusEvent;
import com.ixvodex.media.activity.FolderActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.RequestDrawPermission;
import com.ixvodex.media.activity.SearchActivity;
import com.ixvodex.media.adapter.SearchExtAdapter;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.HistorySuggestionYoutubeSearch;
import com.ixvodex.media.entity.ItemHome234;
import com.ixvodex.media.fragment.SearchExtLocal;
import com.ixvodex.media.fragment.SearchExtYoutube;
import com.ixvodex.media.manager.PopupWindowExt;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.DataHolderNew;
import com.musicplayer.mp3player.playermusic.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import searchserver.SearchServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Rows that the suggestion list and the YouTube tab must show once piano has been typed or
     * searched against the test server.
     */
    private static final List<String> PIANO = List.of("Rainy Day Piano", "Piano Lullabies for Sleep");
    private SearchServer server;
    private App app;
    private SearchActivity activity;
    private EditText et;
    private RecyclerView rc;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed in and getBaseUrl reports the address actually used, which is then
        // handed to the app through the search.server system property.
        server = SearchServer.start(0);
        System.setProperty("search.server", server.getBaseUrl());
        app = (App) RuntimeEnvironment.getApplication();
        // The song lists are static and shared across tests, so they are replaced and cleared here
        // to keep songs from earlier tests out.
        DataHolderNew.listMusicAllSorted = new ArrayList<>();
        DataHolderNew.listMusicById.clear();
        // The songs are added out of id order. The local tab later lists Grand Piano Solo before
        // Piano Man, which follows insertion order, and Rock Song never matches piano.
        song(2, "Grand Piano Solo");
        song(1, "Piano Man");
        song(3, "Rock Song");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("search.server");
    }

    private static void song(long id, String name) {
        // Builds a 1000-length song at /music/<id>.mp3, stores it in both static lookups, and
        // gives ShadowMediaPlayer media info with a 10000 ms duration and no delay, so playing it
        // under Robolectric can prepare.
        AudioData audioData = new AudioData(id, name, "Artist", "/music/" + id + ".mp3", 1000, null);
        DataHolderNew.listMusicAllSorted.add(audioData);
        DataHolderNew.listMusicById.put(id, audioData);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioData.getData()), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    private void start(Intent intent) {
        // setup() runs the whole create-to-resume lifecycle, so the views looked up next already
        // exist.
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        et = activity.findViewById(R.id.activity_search_actionbar_etSearch);
        rc = activity.findViewById(R.id.activity_search_rcView);
    }

    private void search(String q) {
        et.setText(q);
        // Setting text only triggers the typing path. The search IME action is what submits the
        // query and switches to the result tabs.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private List<String> texts(RecyclerView list, int id) {
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            // Robolectric does not lay out views by itself, and a RecyclerView only attaches row
            // views during layout. The decor view is therefore measured and laid out at a fixed
            // 480x1600, in two passes, before its rows are read.
            decor.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 1600);
        }
        List<String> texts = new ArrayList<>();
        // Reads the given TextView from each attached row in order. A null list yields an empty
        // result, which lets tab use this method for layout alone.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Runs the main looper (background answers land meanwhile) until the list shows these rows. */
    private void expect(List<String> rows, RecyclerView list, int id) throws InterruptedException {
        // Sleeps 10 ms between main-looper idles for at most 300 rounds, about three seconds. The
        // final assertEquals then reports whatever differs.
        for (int i = 0; i < 300 && !rows.equals(texts(list, id)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(rows, texts(list, id));
    }

    private RecyclerView tab(Class<?> type) {
        // Layout is forced first so the ViewPager attaches its fragments. The first fragment of
        // the requested type supplies its root view as the list, and the result is null when none
        // is attached.
        texts(null, 0);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return (RecyclerView) fragment.getView();
        }
        return null;
    }

    @Test
    public void typingShowsSuggestionsTheTextWhenOfflineAndHistoryWhenEmpty() throws Exception {
        MainActivityNew main = MainScreenTest.startMain();
        main.findViewById(R.id.activity_main_ivSearch).performClick();
        // The search icon on the main screen starts the search activity, and the intent it started
        // is used to build that activity.
        start(shadowOf(main).getNextStartedActivity());
        int row = R.id.item_search_suggestion_tvName;
        // With no history stored yet, the suggestion list shows one row with empty text, and the
        // field takes focus.
        expect(List.of(""), rc, row);
        assertTrue(et.isFocused());
        et.setText("piano");
        expect(PIANO, rc, row);
        // Submitting piano stores it in history, so clearing the field shows piano as the only
        // history row.
        search("piano");
        et.setText("");
        expect(List.of("piano"), rc, row);
        // With the server stopped, typing falls back to a single row that echoes the typed text.
        server.stop();
        et.setText("jazz");
        expect(List.of("jazz"), rc, row);
    }

    @Test
    public void searchShowsTabsListsResultsAndKeepsTheQueryOnceOnTop() throws Exception {
        // A created playback service is installed so that tapping a local row has something to
        // play on. The tapped song's id is read back from that service.
        MusicUtils.INSTANCE.setSService(Robolectric.buildService(MediaPlaybackService.class).create().get());
        start(new Intent(app, SearchActivity.class));
        search("piano");
        assertEquals(View.GONE, rc.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_search_vp).getVisibility());
        TabLayout tabs = activity.findViewById(R.id.activity_search_tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(activity.getString(R.string.search_tab_local), tabs.getTabAt(0).getText());
        RecyclerView local = tab(SearchExtLocal.class);
        expect(List.of("Grand Piano Solo", "Piano Man"), local, R.id.fileName);
        expect(PIANO, tab(SearchExtYoutube.class), R.id.item_search_youtube_tvName);
        // Row 1 is Piano Man, whose id is 1.
        local.getChildAt(1).performClick();
        assertEquals(1, MusicUtils.INSTANCE.getSService().getAudioId());

        et.setText("lofi");
        expect(List.of("Lofi Beats to Study", "Lofi Night Drive"), rc, R.id.item_search_suggestion_tvName);
        // Tapping a suggestion hides the suggestion list and searches that exact text, so the
        // YouTube tab then holds only Lofi Night Drive.
        rc.getChildAt(1).performClick();
        assertEquals(View.GONE, rc.getVisibility());
        expect(List.of("Lofi Night Drive"), tab(SearchExtYoutube.class), R.id.item_search_youtube_tvName);
        // Searching piano again moves it to the front of the stored history, which keeps each
        // entry once: piano, then the tapped suggestion.
        search("piano");
        File file = new File(activity.getFilesDir(), "youtube/historySuggestion.txt");
        assertEquals(List.of("piano", "Lofi Night Drive"),
                new Gson().fromJson(BaseUtil.readTxtFile(file), HistorySuggestionYoutubeSearch.class).getQ());
    }

    @Test
    public void positionPicksTheFirstTabNewDataRerunsPopupDimsAndBackClosesIt() throws Exception {
        // The position extra of 1 opens the results on the YouTube tab, which the adapter then
        // lists first.
        start(new Intent(app, SearchActivity.class).putExtra("position", 1));
        search("piano");
        ViewPager vp = activity.findViewById(R.id.activity_search_vp);
        assertTrue(((SearchExtAdapter) vp.getAdapter()).getItem(vp.getCurrentItem()) instanceof SearchExtYoutube);
        assertEquals(activity.getString(R.string.search_tab_youtube),
                ((TabLayout) activity.findViewById(R.id.activity_search_tabLayout)).getTabAt(0).getText());
        RecyclerView local = tab(SearchExtLocal.class);
        expect(List.of("Grand Piano Solo", "Piano Man"), local, R.id.fileName);
        // A song added to the static lists shows up in the open local tab only after the
        // action_gen_new_data event reruns the search.
        song(4, "Piano Two");
        EventBus.getDefault().post(new EventBusEvent("action_gen_new_data"));
        expect(List.of("Grand Piano Solo", "Piano Man", "Piano Two"), local, R.id.fileName);

        View bg = activity.findViewById(R.id.activity_search_bgPopupWindow);
        // Showing a popup fades in the dimming view bg. Half a second of looper time lets the fade
        // end at full alpha.
        PopupWindowExt.show(activity, new ItemHome234("/music", new ArrayList<AudioData>()), bg);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, bg.getVisibility());
        assertEquals(1f, bg.getAlpha(), 0f);
        // The first back press dismisses the popup and fades bg out, leaving the activity open.
        // Only the second back press finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, bg.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reloadReachesTheOpenSongsTabAndFolderScreen() throws Exception {
        // AsyncTask work runs inline on the calling thread, so the reload below completes before
        // expect starts polling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FolderActivity folders = Robolectric.buildActivity(FolderActivity.class).setup().get();
        start(new Intent(app, SearchActivity.class));
        search("piano");
        RecyclerView local = tab(SearchExtLocal.class);
        expect(List.of("Grand Piano Solo", "Piano Man"), local, R.id.fileName);
        // MainScreenTest's fake MediaStore provider is emptied, registered and given one song
        // under /sdcard/New. DataHolderNew.load then rebuilds the data, and both the open local
        // tab and the already created folder screen must reflect it.
        MainScreenTest.MediaProvider.rows.clear();
        Robolectric.setupContentProvider(MainScreenTest.MediaProvider.class, MediaStore.AUTHORITY);
        MainScreenTest.song(4, "Piano Two", "Ann", "/sdcard/New/two.mp3", 100);
        DataHolderNew.load(app, app.appDatabase, null);
        expect(List.of("Piano Two"), local, R.id.fileName);
        assertEquals(List.of("New"), ListsTest.texts(folders, R.id.activity_folder_rcView, R.id.item_list_audio_view234_tvName));
    }

    @Test
    public void youtubeTapStartsTheOverlayOrAsksForThePermission() throws Exception {
        start(new Intent(app, SearchActivity.class));
        search("piano");
        RecyclerView youtube = tab(SearchExtYoutube.class);
        expect(PIANO, youtube, R.id.item_search_youtube_tvName);
        // Without overlay permission, a tap sends the user to RequestDrawPermission and starts no
        // service.
        ShadowSettings.setCanDrawOverlays(false);
        youtube.getChildAt(1).performClick();
        assertEquals(RequestDrawPermission.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        // With the permission granted, the same tap starts the overlay service. The app keeps the
        // full two-item result list, with the tapped second row as the current item.
        ShadowSettings.setCanDrawOverlays(true);
        youtube.getChildAt(1).performClick();
        assertEquals(OverlayServiceYoutube.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(2, app.getYoutubeList().size());
        assertEquals("cS9rNo4Ze03", app.getCurrentYoutubeItem().getVideo_id());
    }
}
