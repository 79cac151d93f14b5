/*
 * Robolectric tests of the equalizer screen against a live playback service. Each test opens the
 * screen over a service playing two songs and drives its switch, sliders, knobs and preset picker.
 * Results are read back from the service's private Equalizer, DynamicsProcessing and MediaPlayer
 * fields and from the settings database. A shadow gives the equalizer five fixed bands, so band
 * levels can be asserted exactly.
 */
package com.ixvodex.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.activity.EqSelectActivity;
import com.ixvodex.media.activity.EqualizerActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.ext.Croller;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.model.Setting;
import com.musicplayer.mp3player.playermusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerTest.DeviceEqualizer.class)
public class EqualizerTest {
    /** A device equalizer of five bands centred at 60, 230, 910, 3600 and 14000 Hz. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Answers the centre-frequency query for a band with that band's frequency in milliHertz,
         * the unit Equalizer.getCenterFreq reports, so 230 Hz comes back as 230000. Every other
         * query goes to Robolectric's default.
         */
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // Reads a duplicate in native byte order, so the caller's buffer and its position stay
            // as they were.
            ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
            // The eight bytes hold the parameter id at offset 0 and the band index at offset 4.
            if (p.remaining() == 8 && p.getInt(0) == Equalizer.PARAM_CENTER_FREQ) {
                int[] hz = {60, 230, 910, 3600, 14000};
                return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0, hz[p.getInt(4)] * 1000));
            }
            return super.getDefaultParameter(param);
        }
    }

    private App app;
    private Setting setting;
    private MediaPlaybackService service;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        PlaybackServiceTest.songs(2);
        setting = Setting.getInstance(app.appDatabase.settingDao());
    }

    /**
     * Creates the service and registers it with MusicUtils, which links the screen to it. It then
     * queues songs 1 and 2 from the first, opens the screen, and runs the main looper's pending
     * work so all start-up posts have finished.
     */
    private EqualizerActivity open() {
        service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        MusicUtils.INSTANCE.setSService(service);
        service.open(new long[]{1, 2}, 0);
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The band levels (mB) of the service's equalizer. */
    private short[] levels() {
        // The service keeps its effects in private fields, read here by reflection.
        Equalizer eq = ReflectionHelpers.getField(service, "equalizer");
        short[] levels = new short[5];
        for (short b = 0; b < 5; b++) levels[b] = eq.getBandLevel(b);
        return levels;
    }

    /** Pre-EQ cutoff and gain of the three bands: bass, middle, treble. */
    private float[] bassTreble() {
        DynamicsProcessing dp = ReflectionHelpers.getField(service, "dynamics");
        float[] v = new float[6];
        for (int b = 0; b < 3; b++) {
            v[2 * b] = dp.getPreEqBandByChannelIndex(0, b).getCutoffFrequency();
            v[2 * b + 1] = dp.getPreEqBandByChannelIndex(0, b).getGain();
        }
        return v;
    }

    /** A touch at (x, y) on the view laid out w by h. */
    private static void touch(View view, int w, int h, float x, float y) {
        // The view is laid out first, so it knows its size and can map the touch point against it.
        view.layout(0, 0, w, h);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void mainScreenOpensEqualizer() throws Exception {
        MainActivityNew main = MainScreenTest.startMain();
        main.findViewById(R.id.activity_main_tvEqualizer).performClick();
        assertEquals(EqualizerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensStoredAndSwitchSendsStoredOrZeros() {
        // Stored with the equalizer off, so the screen must show these values while the device
        // bands stay flat.
        setting.setEqPreset(2);
        setting.setBassRange(1);
        setting.setBassGain(3);
        setting.setTrebleRange(-1);
        setting.setTrebleGain(4);
        EqualizerActivity a = open();
        Switch sw = a.findViewById(R.id.eqSwitch);
        assertFalse(sw.isChecked());
        assertEquals("Dance", ((Spinner) a.findViewById(R.id.preset)).getSelectedItem());
        // The controls show stored values shifted: eq level 6 shows 16, bass range 1 shows 6,
        // treble range -1 shows 4, and gains 3 and 4 show 13 and 14.
        assertEquals(16, ((SeekBar) a.findViewById(R.id.eq60)).getProgress());
        assertEquals(6, ((SeekBar) a.findViewById(R.id.bassRange)).getProgress());
        assertEquals(13, ((Croller) a.findViewById(R.id.bassGain)).getProgress());
        assertEquals(4, ((SeekBar) a.findViewById(R.id.trebleRange)).getProgress());
        assertEquals(14, ((Croller) a.findViewById(R.id.trebleGain)).getProgress());
        assertArrayEquals(new short[5], levels());

        sw.performClick();
        assertTrue(app.appDatabase.settingDao().get().getEqEnable());
        // Dance {6, 4, 0, 2, 4, 4, 2}: each device band takes the nearest of the seven.
        assertArrayEquals(new short[]{600, 400, 200, 400, 200}, levels());
        // Bass range 1 gives a bass cutoff of 140 Hz with gain 3. Treble range -1 puts the middle
        // band's cutoff at 19600 Hz with no gain. The top band ends at 24000 Hz with the treble
        // gain of 4.
        assertArrayEquals(new float[]{140, 3, 19600, 0, 24000, 4}, bassTreble(), 0);

        // Switching off flattens both effects but must leave the stored preset and gains as they
        // were.
        sw.performClick();
        assertArrayEquals(new short[5], levels());
        assertArrayEquals(new float[]{0, 0, 0, 0, 24000, 0}, bassTreble(), 0);
        Setting stored = app.appDatabase.settingDao().get();
        assertEquals(2, stored.eqPreset);
        assertEquals(3, stored.bassGain);
        assertEquals(-1, stored.trebleRange);

        Croller knob = a.findViewById(R.id.bassGain);
        assertFalse(knob.isEnabled());
        // A press on the disabled bass knob shows a prompt to turn the booster on and leaves the
        // knob's value unchanged.
        touch(knob, 100, 100, 100, 50);
        assertEquals(a.getString(R.string.bass_booster_turn_on), ShadowToast.getTextOfLatestToast());
        assertEquals(13, knob.getProgress());
    }

    @Test
    public void controlsReachServiceAndStoreAndOutliveTheSong() {
        setting.setEqEnable(true);
        EqualizerActivity a = open();
        // The service started with the stored preset, Normal {3, 0, 0, 0, 3, 0, 0}.
        assertArrayEquals(new short[]{300, 0, 0, 300, 0}, levels());
        // A press a quarter of the way down the 200-pixel bar sets the 150 band to 5, sent as 500
        // mB and stored as 5.
        touch(a.findViewById(R.id.eq150), 40, 200, 20, 50);
        assertArrayEquals(new short[]{300, 500, 0, 300, 0}, levels());
        assertEquals(5, app.appDatabase.eqSettingDao().get(0).eq150, 0);

        ((SeekBar) a.findViewById(R.id.bassRange)).setProgress(7);
        touch(a.findViewById(R.id.bassGain), 100, 100, 100, 50);
        ((SeekBar) a.findViewById(R.id.trebleRange)).setProgress(0);
        ((Croller) a.findViewById(R.id.trebleGain)).setProgress(2);
        Setting stored = app.appDatabase.settingDao().get();
        // Progress 7 stores bass range 2 and the knob press stores gain 6; progress 0 and 2 store
        // treble range -5 and gain -8. Range 2 moves the bass cutoff to 160 Hz, and range -5 moves
        // the middle cutoff to 18000 Hz.
        assertArrayEquals(new int[]{2, 6, -5, -8}, new int[]{stored.bassRange, stored.bassGain, stored.trebleRange, stored.trebleGain});
        assertArrayEquals(new float[]{160, 6, 18000, 0, 24000, -8}, bassTreble(), 0);

        ((SeekBar) a.findViewById(R.id.boostLeftRight)).setProgress(5);
        // Balance progress 5 lowers the left channel to a third and keeps the right at full.
        MediaPlayer player = ReflectionHelpers.getField(service, "player");
        assertEquals(1 / 3f, shadowOf(player).getLeftVolume(), 0.01);
        assertEquals(1f, shadowOf(player).getRightVolume(), 0);

        // Moving to the next song must keep both effects as set.
        service.next();
        assertArrayEquals(new short[]{300, 500, 0, 300, 0}, levels());
        assertArrayEquals(new float[]{160, 6, 18000, 0, 24000, -8}, bassTreble(), 0);
    }

    @Test
    public void pickerListsAddsAndReturnsThePreset() throws Exception {
        EqualizerActivity a = open();
        // The presets button starts the picker for a result, and the picker is then built from
        // that same intent.
        a.findViewById(R.id.activity_equalizer_tvPresets).performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        EqSelectActivity picker = Robolectric.buildActivity(EqSelectActivity.class, started).setup().get();
        RecyclerView rc = picker.findViewById(R.id.activity_select_eq_rcView);
        assertEquals(10, rc.getAdapter().getItemCount());

        picker.findViewById(R.id.activity_select_eq_ivAdd).performClick();
        // OK with an empty name is refused with a toast.
        picker.findViewById(R.id.favorite_view_rlAdd_tvOk).performClick();
        assertEquals(a.getString(R.string.play_list_add_et_null), ShadowToast.getTextOfLatestToast());
        ((EditText) picker.findViewById(R.id.favorite_view_rlAdd_et)).setText("Mine");
        picker.findViewById(R.id.favorite_view_rlAdd_tvOk).performClick();
        // The new row arrives only after later work, so this loop polls up to 200 times, 10 ms
        // apart, idling the main looper each time, until an eleventh row appears.
        for (int i = 0; i < 200 && rc.getAdapter().getItemCount() < 11; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        rc.measure(0, 0);
        // Laid out tall enough that all eleven rows exist as children.
        rc.layout(0, 0, 1000, 5000);
        TextView row = (TextView) rc.getChildAt(10);
        assertEquals("Mine", row.getText().toString());
        row.performClick();
        // Tapping the new row returns result code 11 with the preset's id, 10, as the "id" extra.
        assertEquals(11, shadowOf(picker).getResultCode());
        assertEquals(10, shadowOf(picker).getResultIntent().getLongExtra("id", -1));

        // Handing that result to the equalizer screen must select the new preset by name and store
        // its id.
        shadowOf(a).receiveResult(started, 11, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mine", ((Spinner) a.findViewById(R.id.preset)).getSelectedItem());
        assertEquals(10, setting.eqPreset);

        EqSelectActivity back = Robolectric.buildActivity(EqSelectActivity.class, started).setup().get();
        back.findViewById(R.id.activity_select_eq_ivBack).performClick();
        // Back ends the picker with result code -1, which is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());
    }
}
