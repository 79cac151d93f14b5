/*
 * Sleep timer dialog: a minute picker from 1 to 180 starting at 30, and a status line with the
 * minutes left on a running timer. The timer is one static Runnable posted on a main-looper
 * Handler. fireAt mirrors that post, so the dialog can tell whether a timer is running and how
 * long is left. Set removes any pending run before posting a new one, Off removes it, and the run
 * itself clears fireAt.
 */
package com.ixvodex.media.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.Log;
import com.ixvodex.media.service.MusicUtils;
import com.musicplayer.mp3player.playermusic.R;

/**
 * The sleep timer: after the chosen minutes the playback service pauses. Setting it again
 * replaces the running timer, and turning it off removes it.
 */
public class DialogAlarm {
    /**
     * Static and on the main looper, so the timer outlives the dialog and its activity, and pause
     * runs on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /** SystemClock.uptimeMillis() at which the timer fires; 0 while none is set. */
    private static long fireAt;
    /**
     * A single shared instance, so removeCallbacks(pause) always matches the post made earlier.
     */
    private static final Runnable pause = new Runnable() {
        @Override
        public void run() {
            // Cleared first, so the dialog shows no timer even if pausing fails.
            fireAt = 0;
            try {
                // When the service isn't bound, the timer just ends without pausing anything.
                if (MusicUtils.INSTANCE.getSService() != null) {
                    MusicUtils.INSTANCE.getSService().pause();
                }
            } catch (Exception e) {
                Log.e("error sleep timer pause: " + e.getMessage());
            }
        }
    };

    public static void show(BaseActivity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_alarm, null);
        final NumberPicker npMinutes = (NumberPicker) view.findViewById(R.id.dialog_alarm_npMinutes);
        npMinutes.setMinValue(1);
        npMinutes.setMaxValue(180);
        npMinutes.setValue(30);
        TextView tvStatus = (TextView) view.findViewById(R.id.dialog_alarm_tvStatus);
        if (fireAt > 0) {
            // Minutes left, rounded up: with 90000 ms left, (90000 + 59999) / 60000 = 2, and any
            // time under a minute still shows 1.
            tvStatus.setText(activity.getString(R.string.dialog_alarm_on, (fireAt - SystemClock.uptimeMillis() + 59999) / 60000));
        } else {
            tvStatus.setText(R.string.dialog_alarm_none);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_alarm_title)
                .setView(view)
                .setPositiveButton(R.string.dialog_alarm_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing the old post first lets a second Set replace the running timer,
                        // so pause doesn't fire twice.
                        handler.removeCallbacks(pause);
                        // Handler.postAtTime counts in SystemClock.uptimeMillis(), so fireAt uses
                        // the same clock; 30 minutes puts it 1800000 ms ahead.
                        fireAt = SystemClock.uptimeMillis() + npMinutes.getValue() * 60000L;
                        handler.postAtTime(pause, fireAt);
                    }
                })
                .setNegativeButton(R.string.dialog_alarm_off, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.removeCallbacks(pause);
                        fireAt = 0;
                    }
                })
                .show();
    }
}
