/*
 * Shows one bottom popup at a time for a list row, with the row's file name and a play button. The
 * button opens all of the row's songs in the playback service, starting from the first. The static
 * popupWindow holds the open popup, and show closes any earlier one first. A popup's dismiss
 * listener clears the field only if the field still refers to that popup, so a late dismiss never
 * drops a newer one.
 */
package com.ixvodex.media.manager;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.util.Log;
import com.ixvodex.media.entity.ItemHome234;
import com.ixvodex.media.service.MusicUtils;
import com.musicplayer.mp3player.playermusic.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * The "more" popup of a list row: the row's name and a button playing its songs. Opening posts
 * "action_list_file_open_popup" and dismissing posts "action_list_file_close_popup", so the
 * screen can dim behind it.
 */
public class PopupWindowExt {
    private static PopupWindow popupWindow;

    public static void show(Activity activity, final ItemHome234 item, View anchor) {
        // Keeps at most one popup open.
        close();
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_window_ext, null);
        ((TextView) view.findViewById(R.id.popup_window_ext_tvName)).setText(new File(item.getName()).getName());
        view.findViewById(R.id.popup_window_ext_tvPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's song ids in list order; playback starts at index 0.
                long[] ids = new long[item.getList().size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = item.getList().get(i).getId();
                }
                try {
                    // Any failure, including a null service, is only logged, and the popup closes
                    // anyway.
                    MusicUtils.INSTANCE.getSService().open(ids, 0);
                } catch (Exception e) {
                    Log.e("error play popup: " + e.getMessage());
                }
                close();
            }
        });
        // Full width and only as tall as its content, at the bottom of the screen; the last
        // argument makes it focusable.
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the field only while it still holds this window, so dismissing an old
                // popup doesn't lose track of a newer one.
                if (popupWindow == window) {
                    popupWindow = null;
                }
                EventBus.getDefault().post(new EventBusEvent("action_list_file_close_popup"));
            }
        });
        // Stored before showing, so close() can reach it.
        popupWindow = window;
        window.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        EventBus.getDefault().post(new EventBusEvent("action_list_file_open_popup"));
    }

    /** Closes the open popup; false when none was open. */
    public static boolean close() {
        // isShowing skips a popup the user already dismissed; dismiss leads to the listener above,
        // which posts the close event.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        // Drops a reference to a popup that is no longer showing.
        popupWindow = null;
        return false;
    }
}
