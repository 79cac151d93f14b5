/*
 * Robolectric tests for the theme settings, sleep timer and in-app upgrade screens. One test
 * registers this instance on the default EventBus to record posted actions. tearDown resets the
 * BillingClient.StandIn state, the static service in MusicUtils and the EventBus registration,
 * since all of these outlive a single test. Most steps click a view and then idle the paused main
 * looper so posted work and dialogs appear before the assertions run.
 */
package com.ixvodex.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import com.android.billingclient.api.BillingClient;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.manager.Settings;
import com.huyanh.base.util.EventBusEvent;
import com.ixvodex.media.activity.SplashActivity;
import com.ixvodex.media.activity.ThemeColorActivity;
import com.ixvodex.media.activity.ThemeSettingsActivity;
import com.ixvodex.media.manager.DialogAlarm;
import com.ixvodex.media.purchase.InAppBillingActivity;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.musicplayer.mp3player.playermusic.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    /**
     * Event actions in arrival order; filled only while this instance is registered.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * EventBus delivers to public methods marked with Subscribe whose parameter type matches the
     * posted event.
     */
    @Subscribe
    public void onEvent(EventBusEvent event) {
        events.add(event.getAction());
    }

    @After
    public void tearDown() {
        BillingClient.StandIn.reset();
        MusicUtils.INSTANCE.setSService(null);
        // Runs after every test, including those that never registered.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Clicks and dialogs post work to the main looper; it only runs when the looper is idled here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ThemeSettingsActivity themeSettings() {
        return Robolectric.buildActivity(ThemeSettingsActivity.class).setup().get();
    }

    @Test
    public void colourOpensThePickerWithBack() {
        ThemeSettingsActivity activity = themeSettings();
        // The colour entry starts ThemeColorActivity with showBack set, which the test reads with
        // a false default so a missing extra fails.
        activity.findViewById(R.id.activity_theme_settings_tvColor).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeColorActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("showBack", false));
    }

    @Test
    public void imageBlurOverlayAndPickedFileAreStored() throws Exception {
        EventBus.getDefault().register(this);
        ThemeSettingsActivity activity = themeSettings();
        ((ViewGroup) activity.findViewById(R.id.activity_theme_settings_llImages)).getChildAt(2).performClick();
        ((SeekBar) activity.findViewById(R.id.activity_theme_settings_sbBlur)).setProgress(12);
        ((SeekBar) activity.findViewById(R.id.activity_theme_settings_sbOverlay)).setProgress(40);
        assertEquals(Settings.STYLE_THEME.IMAGE, Settings.getStyleTheme());
        assertEquals(2, Settings.getThemeImagePosition());
        assertEquals(12, Settings.getThemeImageBlur());
        assertEquals(40, Settings.getThemeImageOverlay());

        // A three-byte file in the cache directory is returned as a file Uri, as a picker would.
        File picked = new File(activity.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        activity.findViewById(R.id.activity_theme_settings_tvPick).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Position -1 marks a picked file instead of a built-in image; the stored path must hold a
        // copy of the same bytes.
        assertEquals(-1, Settings.getThemeImagePosition());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(Settings.getThemeImagePath()).toPath()));
        // Four change-theme events: one each for the image tap, the blur, the overlay and the
        // picked file.
        assertEquals(Collections.nCopies(4, "action_change_theme"), events);
    }

    /**
     * Opens the sleep timer dialog, sets the minutes picker to 5 and presses the given button.
     */
    private static void sleepTimer(BaseActivity activity, int button) {
        DialogAlarm.show(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.dialog_alarm_npMinutes)).setValue(5);
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void sleepTimerPausesUnlessTurnedOff() throws Exception {
        // Fills the library with song 1, then replaces its duration with 3600000 ms (one hour) so
        // the song cannot end during the test and only the timer can stop it.
        PlaybackServiceTest.songs(1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/song1.mp3"), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        MusicUtils.INSTANCE.setSService(service);
        service.open(new long[]{1}, 0);
        ThemeSettingsActivity activity = themeSettings();
        sleepTimer(activity, AlertDialog.BUTTON_POSITIVE);
        // A second dialog cancelled with the negative button turns the first timer off, so ten
        // minutes later playback is still running.
        sleepTimer(activity, AlertDialog.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(service.isPlaying());

        sleepTimer(activity, AlertDialog.BUTTON_POSITIVE);
        // With a 5-minute timer, playback runs at 4 minutes and is paused after 6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(service.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(service.isPlaying());
    }

    /**
     * Idles after setup so the billing connection and purchase checks posted during creation
     * finish before the test looks.
     */
    private static InAppBillingActivity upgrade() {
        InAppBillingActivity activity = Robolectric.buildActivity(InAppBillingActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The title of the dialog shown, or null. */
    private static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void upgradeStoresOnlyAPaidPurchase() {
        InAppBillingActivity activity = upgrade();
        // Without a granted product the upgrade click shows no dialog and stores nothing.
        activity.findViewById(R.id.activity_in_app_billing_ivUpgrade).performClick();
        idle();
        assertNull(dialogTitle());
        assertFalse(Settings.isPurChase("upgrade_premium"));

        // Granted, but the next flow fails: still no dialog and no stored purchase.
        BillingClient.StandIn.grant("upgrade_premium");
        BillingClient.StandIn.failNextFlow();
        activity.findViewById(R.id.activity_in_app_billing_ivUpgrade).performClick();
        idle();
        assertNull(dialogTitle());
        assertFalse(Settings.isPurChase("upgrade_premium"));

        // The third click succeeds: a success dialog appears and the purchase is stored.
        activity.findViewById(R.id.activity_in_app_billing_ivUpgrade).performClick();
        idle();
        assertEquals(activity.getString(R.string.in_app_billing_payment_success), dialogTitle());
        // This check reads the app's own Settings class, not the base one imported above.
        assertTrue(com.ixvodex.media.manager.Settings.isPurChase("upgrade_premium"));
        // Confirming the success dialog starts SplashActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaseInHistoryShowsPaidBefore() {
        // A purchase already in history is found during setup, so the paid-before dialog and the
        // stored flag appear without any click.
        BillingClient.StandIn.addToHistory("upgrade_premium");
        InAppBillingActivity activity = upgrade();
        assertEquals(activity.getString(R.string.in_app_billing_paid_before), dialogTitle());
        assertTrue(Settings.isPurChase("upgrade_premium"));
    }
}
