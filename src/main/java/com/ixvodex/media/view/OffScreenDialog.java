/*
 * Builds a dimmed, full-size overlay in code: a centred column holding a close icon, a message and
 * an OK button. Each tap is passed to the one OffScreenDialogListener, if one has been set.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.musicplayer.mp3player.playermusic.R;

/**
 * Shown on the lock screen player when the screen went off while a video played: it offers to
 * go on playing with the screen dimmed (OK) or to leave (close).
 */
public class OffScreenDialog extends FrameLayout {
    private OffScreenDialogListener offScreenDialogListener;

    public OffScreenDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 0xCC000000 is black at about 80% opacity, so the screen behind stays faintly visible.
        setBackgroundColor(0xCC000000);
        // Touches stop here rather than reaching the lock screen below.
        setClickable(true);
        // Converts sixteen density-independent pixels to device pixels; at density 2 this is 32
        // px. The close icon below is three times that, 48 dp square.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.setPadding(pad, pad, pad, pad);
        ImageView ivClose = new ImageView(context);
        ivClose.setImageResource(R.drawable.ic_close_48dp);
        ivClose.setContentDescription(context.getString(R.string.close));
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before a listener is set, or after it has been set to null, does nothing.
                if (offScreenDialogListener != null) offScreenDialogListener.onClose();
            }
        });
        box.addView(ivClose, new LinearLayout.LayoutParams(pad * 3, pad * 3));
        TextView tvMessage = new TextView(context);
        tvMessage.setText(R.string.off_screen_dialog_msg);
        tvMessage.setTextColor(Color.WHITE);
        tvMessage.setGravity(Gravity.CENTER);
        box.addView(tvMessage);
        Button btnOk = new Button(context);
        btnOk.setText(R.string.ok);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offScreenDialogListener != null) offScreenDialogListener.onClickOk();
            }
        });
        box.addView(btnOk);
        // The column spans the full width but only its own height, and the frame's gravity centres
        // it vertically.
        addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOffScreenDialogListener(OffScreenDialogListener listener) {
        offScreenDialogListener = listener;
    }
}
