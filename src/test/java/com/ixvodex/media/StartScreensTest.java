/*
 * Checks the splash, the theme picker, the overlay-permission request and the theme colour rules.
 * Each test drives activities under Robolectric and reads back started intents, view visibilities,
 * drawable resource ids and stored Settings. Main-looper time is advanced by hand, so each
 * assertion pins a timed splash step between two clock values. Several tests change Settings
 * before building an activity because the screens read them when they are created.
 */
package com.ixvodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.huyanh.base.manager.Settings.STYLE_THEME;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.RequestDrawPermission;
import com.ixvodex.media.activity.SplashActivity;
import com.ixvodex.media.activity.ThemeColorActivity;
import com.ixvodex.media.app.App;
import com.ixvodex.media.manager.Settings;
import com.musicplayer.mp3player.playermusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    /**
     * Moves the paused main looper's clock on by ms and runs every task due by then. idle(0) runs
     * only what is already due, without moving time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Robolectric records the resource a drawable was inflated from, so comparing these ids tells
     * which picture a view shows.
     */
    private static int resId(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    /** The pager's page whose first preview is the given theme. */
    private static ViewGroup page(ViewPager vp, int firstTheme) {
        // Builds the preview name of the page's first theme, for example theme_demo_12 for page 2,
        // and resolves it to an id in the app's package.
        int demo = vp.getResources().getIdentifier("theme_demo_" + firstTheme, "drawable", vp.getContext().getPackageName());
        // Only the pages the pager currently holds as children are searched.
        for (int i = 0; i < vp.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) vp.getChildAt(i);
            // Each page's first child is cast to ImageView, so a page laid out differently fails
            // here with ClassCastException.
            if (resId(((ImageView) page.getChildAt(0)).getDrawable()) == demo) {
                return page;
            }
        }
        throw new AssertionError("no page starting at theme " + firstTheme);
    }

    @Test
    public void firstStartShowsPolicyThenStartOpensThemePicker() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView start = splash.findViewById(R.id.activity_splash_tvStart);
        TextView link = splash.findViewById(R.id.tvPolicyLink);
        // At 2.9 s the start button is still hidden, and by 3.1 s it and both policy texts are
        // shown, so the reveal falls between those times.
        idle(2900);
        assertEquals(View.GONE, start.getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tvPolicy).getVisibility());
        assertEquals(View.VISIBLE, link.getVisibility());

        ((Spannable) link.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(link);
        // The first clickable span of the policy link must start a VIEW intent for the policy
        // page.
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://apps.example/android/apps/policy/apps.php?id=4", web.getDataString());

        start.performClick();
        // Runs the click's posted work without advancing the clock.
        idle(0);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ThemeColorActivity.class.getName(), next.getComponent().getClassName());
        // The first-run path opens the picker without showBack. Without it the picker shows its
        // bottom set button, as the showBack test shows by contrast.
        assertFalse(next.hasExtra("showBack"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartOpensMainAfterFourSeconds() {
        // Records the first start as done, which the picker's set button also does
        // (isFirstShowPolicy becomes false). The splash therefore takes the later-start path.
        Settings.checkFirstShowPolicy();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No intent by 3.9 s but one by 4.1 s places the jump to the main screen at about four
        // seconds. The start button stays hidden throughout.
        idle(3900);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals(MainActivityNew.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, splash.findViewById(R.id.activity_splash_tvStart).getVisibility());
    }

    @Test
    public void firstRunPickerOpensSavedPageAndBottomSetStoresTheme() {
        // Themes sit six to a page, so theme 14 is on page 2 (14 / 6 = 2), and the picker must
        // open there.
        Settings.setPositionTheme(14);
        ThemeColorActivity activity = Robolectric.buildActivity(ThemeColorActivity.class).setup().get();
        ViewPager vp = activity.findViewById(R.id.activity_theme_color_vp);
        ImageView demo = activity.findViewById(R.id.activity_theme_color_ivDemo);
        assertEquals(2, vp.getCurrentItem());
        assertEquals(com.huyanh.base.R.drawable.theme_demo_14, resId(demo.getDrawable()));
        // Without showBack the picker hides its action bar.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_theme_color_actionbar).getVisibility());

        // page 2 holds themes 12 to 17; its fourth preview is theme 15
        page(vp, 12).getChildAt(3).performClick();
        // Tapping a preview changes the large demo at once. The stored position only changes when
        // set is pressed.
        assertEquals(com.huyanh.base.R.drawable.theme_demo_15, resId(demo.getDrawable()));

        // IMAGE is stored first so that the next assertion proves set switches the style to COLOR.
        Settings.setStyleTheme(STYLE_THEME.IMAGE);
        activity.findViewById(R.id.activity_theme_color_tvSet).performClick();
        assertEquals(STYLE_THEME.COLOR, Settings.getStyleTheme());
        assertEquals(15, Settings.getPositionTheme());
        assertFalse(Settings.isFirstShowPolicy());
        assertEquals(MainActivityNew.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showBackPickerConfirmsThroughOverlay() {
        // With showBack the bottom set button is hidden. The action bar's set button opens a
        // reload overlay instead of applying the choice at once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeColorActivity.class).putExtra("showBack", true);
        ThemeColorActivity activity = Robolectric.buildActivity(ThemeColorActivity.class, intent).setup().get();
        View reload = activity.findViewById(R.id.activity_theme_color_reload);
        assertEquals(View.GONE, activity.findViewById(R.id.activity_theme_color_tvSet).getVisibility());
        activity.findViewById(R.id.activity_theme_color_actionbar_tvSet).performClick();
        assertEquals(View.VISIBLE, reload.getVisibility());
        // Both the cancel button and a tap on the overlay itself close it.
        activity.findViewById(R.id.activity_theme_color_cvCancel).performClick();
        assertEquals(View.GONE, reload.getVisibility());
        activity.findViewById(R.id.activity_theme_color_actionbar_tvSet).performClick();
        reload.performClick();
        assertEquals(View.GONE, reload.getVisibility());

        ViewPager vp = activity.findViewById(R.id.activity_theme_color_vp);
        // Page 0 holds themes 0 to 5, so its fifth preview is theme 4. That choice is stored once
        // cvReload is pressed.
        page(vp, 0).getChildAt(4).performClick();
        activity.findViewById(R.id.activity_theme_color_actionbar_tvSet).performClick();
        activity.findViewById(R.id.activity_theme_color_cvReload).performClick();
        // The restart posted a second later ends the process; it is not run here.
        assertEquals(View.GONE, reload.getVisibility());
        // After the overlay closes, a progress bar is shown. On this path the first-start flag
        // stays set.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_theme_color_pb).getVisibility());
        assertEquals(4, Settings.getPositionTheme());
        assertEquals(STYLE_THEME.COLOR, Settings.getStyleTheme());
        assertTrue(Settings.isFirstShowPolicy());
    }

    @Test
    public void requestDrawPermissionOpensOverlaySettings() {
        RequestDrawPermission activity = Robolectric.buildActivity(RequestDrawPermission.class).setup().get();
        TextView msg = activity.findViewById(R.id.activity_request_draw_tvMsg);
        // The message's placeholder must have been replaced by the app's name.
        assertFalse(msg.getText().toString().contains("xxxxxx"));
        assertTrue(msg.getText().toString().contains(activity.getString(R.string.app_name)));
        // Ok must open the system overlay-permission screen for this package and finish. The close
        // icon below only finishes and starts nothing.
        activity.findViewById(R.id.activity_request_draw_tvOk).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
        assertTrue(activity.isFinishing());

        RequestDrawPermission other = Robolectric.buildActivity(RequestDrawPermission.class).setup().get();
        other.findViewById(R.id.activity_request_draw_ivClose).performClick();
        assertTrue(other.isFinishing());
        assertEquals(null, shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void lightThemeSwapsRequestDrawColours() {
        // Theme 23 is a light theme, so the screen uses the dark close icon and paints both texts
        // in the app's dark colour.
        Settings.setPositionTheme(23);
        RequestDrawPermission activity = Robolectric.buildActivity(RequestDrawPermission.class).setup().get();
        ImageView close = activity.findViewById(R.id.activity_request_draw_ivClose);
        assertEquals(R.drawable.ic_close_dark_48dp, resId(close.getDrawable()));
        int dark = ((App) activity.getApplication()).getColorDark();
        assertEquals(dark, ((TextView) activity.findViewById(R.id.activity_request_draw_tvTitle)).getCurrentTextColor());
        assertEquals(dark, ((TextView) activity.findViewById(R.id.activity_request_draw_tvMsg)).getCurrentTextColor());
    }

    @Test
    public void themeColoursFollowStoredTheme() {
        App app = (App) RuntimeEnvironment.getApplication();
        // isDarkTheme, the background and the dark colour all follow the stored position: 0 is
        // dark and 16 is not.
        Settings.setPositionTheme(0);
        assertTrue(app.isDarkTheme());
        assertEquals(R.drawable.theme_bg_0, app.getCurrentBackground());
        int darkOfFirst = app.getColorDark();
        Settings.setPositionTheme(16);
        assertFalse(app.isDarkTheme());
        assertEquals(R.drawable.theme_bg_16, app.getCurrentBackground());
        assertNotEquals(darkOfFirst, app.getColorDark());
        // The IMAGE style makes the app dark whatever the position.
        Settings.setStyleTheme(STYLE_THEME.IMAGE);
        assertTrue(app.isDarkTheme());
    }
}
