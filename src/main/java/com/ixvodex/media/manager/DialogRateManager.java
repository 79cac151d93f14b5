/*
 * Two static entry points for the side menu: show asks for a store rating, and step3 opens a
 * feedback email draft. Both only start other apps through intents. When no app answers, the
 * rating goes to the store's web page and the email shows a toast.
 */
package com.ixvodex.media.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.huyanh.base.util.Log;
import com.musicplayer.mp3player.playermusic.R;

/**
 * Rating in the store (show) and feedback by email (step3), both from the side menu.
 */
public class DialogRateManager {
    /** Asks for a rating; "rate" opens this app in the store app, or on the store's web site without one. */
    public static void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_rate_title)
                .setMessage(R.string.dialog_rate_msg)
                .setPositiveButton(R.string.dialog_rate_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store listing is found by this app's own package name.
                        String id = activity.getPackageName();
                        try {
                            // A market: link is handled by the store app; when there is none,
                            // startActivity throws ActivityNotFoundException.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                        } catch (ActivityNotFoundException e) {
                            // The same listing as a web page, opened by a browser.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_rate_later, null)
                .show();
    }

    /** Feedback: an email to the makers in the user's mail app. */
    public static void step3(Activity activity) {
        // ACTION_SENDTO with a mailto: URI lets only mail apps answer, with the recipient already
        // filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        // The subject string is a format that takes the app's name.
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject, activity.getString(R.string.app_name)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no mail app, the failure is logged and the user gets a toast instead of a
            // crash.
            Log.e("no email app: " + e.getMessage());
            Toast.makeText(activity, R.string.feedback_no_email_app, Toast.LENGTH_SHORT).show();
        }
    }
}
