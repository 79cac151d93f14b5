/*
 * Holds the state the screens share: a Room database and an OkHttp client built in onCreate, the
 * videos last read, and the YouTube queue with its current index. The theme methods read Settings
 * on every call. They map the stored theme index into two parallel tables, one of colours and one
 * of backgrounds, and fall back to index 0 when the index is out of range. The YouTube queue is
 * handed out by reference, so callers that reorder it change what getCurrentYoutubeItem returns.
 * setupYoutubeList swaps in a new list object.
 */
package com.ixvodex.media.app;

import android.graphics.Color;

import androidx.room.Room;

import com.huyanh.base.BaseApplication;
import com.ixvodex.media.entity.VideoItem;
import com.ixvodex.media.manager.Settings;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.setting.AppDatabase;
import com.musicplayer.mp3player.playermusic.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The application: the database, the HTTP client and the colour themes picked in
 * ThemeColorActivity.
 */
public class App extends BaseApplication {
    /**
     * Built in onCreate; null until then.
     */
    public AppDatabase appDatabase;
    public OkHttpClient okHttpClient;
    /** MediaStore's videos as SelectVideoConvert last read them. */
    private final ArrayList<VideoItem> list = new ArrayList<>();

    public ArrayList<VideoItem> getList() {
        return list;
    }

    /**
     * One colour a theme, in the order of theme_demo_0..23 and theme_bg_0..23.
     */
    private static final int[] THEME_COLORS = {
            0xFF1A237E, 0xFF0D47A1, 0xFF004D40, 0xFF1B5E20, 0xFF3E2723, 0xFF263238,
            0xFF4A148C, 0xFF880E4F, 0xFFB71C1C, 0xFFBF360C, 0xFF212121, 0xFF311B92,
            0xFF006064, 0xFF33691E, 0xFFE65100, 0xFF01579B, 0xFFFFF59D, 0xFFFFCC80,
            0xFFB2EBF2, 0xFFC8E6C9, 0xFFF8BBD0, 0xFFD1C4E9, 0xFFECEFF1, 0xFFFFFFFF};
    private static final int[] THEME_BACKGROUNDS = {
            R.drawable.theme_bg_0, R.drawable.theme_bg_1, R.drawable.theme_bg_2, R.drawable.theme_bg_3,
            R.drawable.theme_bg_4, R.drawable.theme_bg_5, R.drawable.theme_bg_6, R.drawable.theme_bg_7,
            R.drawable.theme_bg_8, R.drawable.theme_bg_9, R.drawable.theme_bg_10, R.drawable.theme_bg_11,
            R.drawable.theme_bg_12, R.drawable.theme_bg_13, R.drawable.theme_bg_14, R.drawable.theme_bg_15,
            R.drawable.theme_bg_16, R.drawable.theme_bg_17, R.drawable.theme_bg_18, R.drawable.theme_bg_19,
            R.drawable.theme_bg_20, R.drawable.theme_bg_21, R.drawable.theme_bg_22, R.drawable.theme_bg_23};

    @Override
    public void onCreate() {
        super.onCreate();
        // The screens query on the main thread.
        appDatabase = Room.databaseBuilder(this, AppDatabase.class, "music.db").allowMainThreadQueries().build();
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // "search.server" (e.g. http://127.0.0.1:8089, the stand-in in stubs/searchserver) takes every request.
                        HttpUrl server = HttpUrl.parse(System.getProperty("search.server", ""));
                        // Only the scheme, host and port are replaced; the path and query stay.
                        // The property is read on every request, so a change takes effect at the
                        // next call. When the value does not parse, the request goes out as built.
                        if (server != null) {
                            request = request.newBuilder().url(request.url().newBuilder()
                                    .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
    }

    // The YouTube queue that OverlayServiceYoutube plays.
    private ArrayList<ResultYoutubeV3.Search> youtubeList = new ArrayList<>();
    /**
     * Not checked against the list when set; getCurrentYoutubeItem does the range check.
     */
    private int positionCurrentYoutube;
    /**
     * Set by OverlayServiceYoutube when it starts: the YouTube player is what played last.
     */
    public boolean youtubeLast;

    /**
     * The queue itself, not a copy: callers reorder it in place.
     */
    public ArrayList<ResultYoutubeV3.Search> getYoutubeList() {
        return youtubeList;
    }

    public void setupYoutubeList(ArrayList<ResultYoutubeV3.Search> list, int position) {
        // Keeps the caller's list itself; earlier getYoutubeList results still point at the old
        // one.
        youtubeList = list;
        positionCurrentYoutube = position;
    }

    public int getPositionCurrentYoutube() {
        return positionCurrentYoutube;
    }

    public void setPositionCurrentYoutube(int position) {
        positionCurrentYoutube = position;
    }

    /**
     * The item at the current position, or null when the position is outside the queue.
     */
    public ResultYoutubeV3.Search getCurrentYoutubeItem() {
        if (positionCurrentYoutube < 0 || positionCurrentYoutube >= youtubeList.size()) {
            return null;
        }
        return youtubeList.get(positionCurrentYoutube);
    }

    private int themeColor() {
        int position = Settings.getPositionTheme();
        // A stored index outside the table falls back to the first theme rather than throwing.
        return THEME_COLORS[position >= 0 && position < THEME_COLORS.length ? position : 0];
    }

    /**
     * An image theme is drawn under a dark overlay; a colour theme is dark when its colour is.
     */
    @Override
    public boolean isDarkTheme() {
        if (Settings.getStyleTheme() != Settings.STYLE_THEME.COLOR) {
            return true;
        }
        int color = themeColor();
        // Weighted brightness in 0..255, with green counting most. For red, green and blue all 200
        // it is (200*299 + 200*587 + 200*114) / 1000 = 200, which is not below 160, so the theme
        // is light.
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 < 160;
    }

    /**
     * Text colour on a light theme: the theme's colour darkened to a quarter.
     */
    @Override
    public int getColorDark() {
        int color = themeColor();
        // Each channel is divided by 4 with integer division, so 200, 200, 200 gives 50, 50, 50;
        // Color.rgb makes it opaque.
        return Color.rgb(Color.red(color) / 4, Color.green(color) / 4, Color.blue(color) / 4);
    }

    @Override
    public int getCurrentBackground() {
        int position = Settings.getPositionTheme();
        // Same fallback to index 0 as the colour lookup.
        return THEME_BACKGROUNDS[position >= 0 && position < THEME_BACKGROUNDS.length ? position : 0];
    }
}
