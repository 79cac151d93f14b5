/*
 * Robolectric tests for the main screen's slide menu, each starting the main activity through
 * MainScreenTest with an empty fake media provider. Taps on menu rows are checked against the
 * intents they start, the dialogs they open, or the changes they make in place. Switches write
 * through to the settings database, and a posted theme event must redraw the menu. The tests also
 * check that the menu leaves EventBus when its activity is destroyed and that a stored purchase
 * hides the upgrade row.
 */
package com.ixvodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.util.BaseConstant;
import com.huyanh.base.util.EventBusEvent;
import com.ixvodex.media.activity.DriveModeActivity;
import com.ixvodex.media.activity.FolderActivity;
import com.ixvodex.media.activity.ListMusicActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.SearchActivity;
import com.ixvodex.media.activity.SelectVideoConvert;
import com.ixvodex.media.activity.ThemeSettingsActivity;
import com.ixvodex.media.app.App;
import com.ixvodex.media.manager.Settings;
import com.ixvodex.media.purchase.InAppBillingActivity;
import com.ixvodex.media.setting.model.Setting;
import com.musicplayer.mp3player.playermusic.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
    private MainActivityNew main;
    private View menu;

    @Before
    public void start() throws Exception {
        MainScreenTest.MediaProvider.rows.clear();
        main = MainScreenTest.startMain();
        menu = main.findViewById(R.id.activity_main_slideMenu);
    }

    private Intent click(int row) {
        // The looper is idled after the tap so posted work runs. The next started activity is then
        // taken off the queue, so it is null when the row opened a dialog or acted in place.
        menu.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreens() {
        assertEquals(FolderActivity.class.getName(), target(click(R.id.view_slide_menu_folder)));
        // The video row reuses the search screen and opens it at position 1.
        Intent video = click(R.id.view_slide_menu_video);
        assertEquals(SearchActivity.class.getName(), target(video));
        assertEquals(1, video.getIntExtra("position", 0));
        assertEquals(SelectVideoConvert.class.getName(), target(click(R.id.view_slide_menu_video_converter)));
        Intent converted = click(R.id.view_slide_menu_audio_converted);
        assertEquals(ListMusicActivity.class.getName(), target(converted));
        assertEquals(1, converted.getIntExtra("type", 0));
        // The converted-audio row passes type 1 and, as name, a folder path ending in
        // Music/AudioConverted.
        assertTrue(converted.getStringExtra("name").endsWith("/Music/AudioConverted"));
        assertEquals(ThemeSettingsActivity.class.getName(), target(click(R.id.view_slide_menu_theme)));
        assertEquals(DriveModeActivity.class.getName(), target(click(R.id.view_slide_menu_drive_mode)));
        assertEquals(InAppBillingActivity.class.getName(), target(click(R.id.view_slide_menu_upgrade)));
        assertEquals("http://policy.example/android/apps/policy/apps.php?id=4", click(R.id.view_slide_menu_policy).getDataString());
        Intent share = click(R.id.view_slide_menu_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertTrue(click(R.id.view_slide_menu_feedback).getDataString().startsWith("mailto:"));

        // Alarm shows a dialog rather than starting an activity, so no intent is queued.
        assertEquals(null, click(R.id.view_slide_menu_alarm));
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertTrue(alarm.isShowing());
        click(R.id.view_slide_menu_rate);
        // Rate shows its own dialog, which replaces the alarm dialog as the latest one.
        assertNotEquals(alarm, ShadowDialog.getLatestDialog());

        // The artists are shown on the main screen itself.
        RecyclerView artists = main.findViewById(R.id.activity_main_rcArtists);
        // The adapter is cleared first, so a non-null adapter afterwards proves the artist row set
        // one in place. It is empty because the provider has no rows.
        artists.setAdapter(null);
        assertEquals(null, click(R.id.view_slide_menu_artist));
        assertEquals(0, artists.getAdapter().getItemCount());

        assertEquals("Version: 1.0", ((TextView) menu.findViewById(R.id.view_slide_menu_version_tv)).getText().toString());
    }

    @Test
    public void switchesStoreOnceTheServiceIsBound() {
        App app = (App) main.getApplication();
        View headset = menu.findViewById(R.id.view_slide_menu_swHeadset);
        View screen = menu.findViewById(R.id.view_slide_menu_swScreen);
        // The first tap stores false before the poll has found the bound service.
        headset.performClick();
        assertFalse(app.appDatabase.settingDao().get().pausePauseWhenHeadsetPlugOut);
        // The poll finds the bound service a second later and shows the stored value again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the poll, the next tap stores true, and the in-memory Setting singleton holds the
        // same value.
        headset.performClick();
        assertTrue(app.appDatabase.settingDao().get().pausePauseWhenHeadsetPlugOut);
        assertTrue(Setting.getInstance(null).pausePauseWhenHeadsetPlugOut);

        // The screen switch toggles alwaysScreenOn and, in step with it, adds or clears
        // FLAG_KEEP_SCREEN_ON on the main window.
        screen.performClick();
        assertTrue(app.appDatabase.settingDao().get().alwaysScreenOn);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        screen.performClick();
        assertFalse(app.appDatabase.settingDao().get().alwaysScreenOn);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private Drawable background() {
        return ((ImageView) menu.findViewById(R.id.view_slide_menu_ivBg)).getDrawable();
    }

    /** Posts the theme change and waits for the background to be redrawn. */
    private Drawable changeTheme() throws InterruptedException {
        Drawable before = background();
        EventBus.getDefault().post(new EventBusEvent("action_change_theme"));
        // Compares drawable identity, so the wait ends as soon as a new drawable object is set.
        // After 300 rounds of 10 ms, it returns whatever is showing.
        for (int i = 0; i < 300 && background() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return background();
    }

    @Test
    public void menuRedrawsOnThemeChange() throws Exception {
        App app = (App) main.getApplication();
        View overlay = menu.findViewById(R.id.view_slide_menu_overlay);
        TextView title = menu.findViewById(R.id.view_slide_menu_tvTitle);
        // With theme position 16, the background comes from the app's current background resource,
        // the overlay stays hidden, and the title and icons use the dark variants.
        Settings.setPositionTheme(16);
        assertEquals(app.getCurrentBackground(), shadowOf(changeTheme()).getCreatedFromResId());
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(app.getColorDark(), title.getCurrentTextColor());
        assertEquals(R.drawable.ext_ic_slide_menu_artist_dark,
                shadowOf(((ImageView) menu.findViewById(R.id.view_slide_menu_artist_iv)).getDrawable()).getCreatedFromResId());

        // An image theme draws listBg[1], shows the overlay at alpha overlay/100 (40 gives 0.4),
        // and turns the title white.
        Settings.setStyleTheme(Settings.STYLE_THEME.IMAGE);
        Settings.setThemeImagePosition(1);
        Settings.setThemeImageOverlay(40);
        assertEquals(BaseConstant.listBg[1], shadowOf(changeTheme()).getCreatedFromResId());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(0.4f, overlay.getAlpha(), 0.001f);
        assertEquals(Color.WHITE, title.getCurrentTextColor());

        // A blur above zero yields a drawable that is no longer created from the raw listBg
        // resource.
        Settings.setThemeImageBlur(10);
        Drawable blurred = changeTheme();
        assertNotEquals(BaseConstant.listBg[1], shadowOf(blurred).getCreatedFromResId());

        // A 4x4 PNG written to the files directory is chosen by path with position -1 and no blur,
        // and the new background must differ from the blurred one.
        File picked = new File(main.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Settings.setThemeImagePosition(-1);
        Settings.setThemeImagePath(picked.getPath());
        Settings.setThemeImageBlur(0);
        assertNotEquals(blurred, changeTheme());
    }

    @Test
    public void destroyedMenuLeavesTheBus() throws Exception {
        // A second activity's menu registers itself on the default bus during setup and must
        // unregister once the activity is destroyed.
        ActivityController<MainActivityNew> controller = Robolectric.buildActivity(MainActivityNew.class).setup();
        View other = controller.get().findViewById(R.id.activity_main_slideMenu);
        assertTrue(EventBus.getDefault().isRegistered(other));
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(other));
    }

    @Test
    public void upgradeRowGoesOnceBought() {
        assertEquals(View.VISIBLE, menu.findViewById(R.id.view_slide_menu_upgrade).getVisibility());
        // What BillingManager stores for a bought upgrade.
        com.huyanh.base.manager.Settings.setPurchase("upgrade_premium", true);
        // A newly built activity is used because the already open menu keeps the row it showed
        // before the purchase was stored.
        MainActivityNew rebuilt = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        assertEquals(View.GONE, rebuilt.findViewById(R.id.view_slide_menu_upgrade).getVisibility());
    }
}
