/*
 * Walks the app's first-run path under Robolectric and writes a PNG of each screen it reaches. A
 * playback service is bound first. The splash is then built and left to run, its start button
 * opens the theme picker, and the picker's set button opens the main screen. shot renders a screen
 * after pending main-looper work has run, and follow builds whichever activity the previous one
 * started. Each step needs the click before it to have recorded an intent, so the calls must run
 * in this order.
 */
package com.ixvodex.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixvodex.media.activity.SplashActivity;
import com.ixvodex.media.service.MediaPlaybackService;
import com.musicplayer.mp3player.playermusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a user would, from the splash, and saves each screen it reaches under
 * target/screens/. Robolectric is the host here: this class only plays the host's part
 * (waiting, tapping, following the started intents). Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Lets half a second of main-looper time pass so posted layout and drawing work runs. It then
     * draws the whole decor view into an ARGB_8888 bitmap of its laid-out size and saves it as a
     * lossless PNG. It returns the activity so a shot can be chained onto follow.
     */
    private Activity shot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    /** Opens the screen that the given one started last. */
    @SuppressWarnings("unchecked")
    private Activity follow(Activity from) throws Exception {
        // Takes the started intent recorded by the activity's shadow. Without one, next is null
        // and getComponent fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class is loaded from the component name, so whatever screen the app chose is built
        // without this code naming it.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // The intent is passed on so its extras reach the new activity, and setup takes it through
        // create, start and resume.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void start() throws Exception {
        // The host binds the app's playback service for the main screen.
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Registers the created service's binder for its component, so a bindService call for
        // MediaPlaybackService connects to this instance. onBind is called with a null intent.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlaybackService.class), service.onBind(null));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time covers the splash's delayed reveal of the start button,
        // which StartScreensTest places between 2.9 s and 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shot(splash, "1-splash");
        splash.findViewById(R.id.activity_splash_tvStart).performClick();
        // Runs the click's posted work so the picker intent is recorded before follow reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Activity picker = shot(follow(splash), "2-theme-picker");
        picker.findViewById(R.id.activity_theme_color_tvSet).performClick();
        shot(follow(picker), "3-main");
    }
}
