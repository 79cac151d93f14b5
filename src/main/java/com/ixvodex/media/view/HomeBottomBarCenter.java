/*
 * Draws an image filling the view with a horizontal progress bar pinned to its bottom edge;
 * callers set the image by resource id and push a position and duration, which map straight onto
 * the bar's progress and maximum.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * The round play button of drive mode: the play or pause icon over a bar showing how far the
 * song has played.
 */
public class HomeBottomBarCenter extends FrameLayout {
    private final ProgressBar progressBar;
    private final ImageView ivThumbnail;

    public HomeBottomBarCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        ivThumbnail = new ImageView(context);
        addView(ivThumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Position and duration in the same unit (ms from the service, seconds from the overlay). */
    public void updateDuration(long position, long duration) {
        // The maximum is set before the progress because the bar clamps progress to its current
        // maximum: a position of 90 under an old maximum of 50 would show as 50.
        progressBar.setMax((int) duration);
        progressBar.setProgress((int) position);
    }

    public void updateThumbnail(int res) {
        ivThumbnail.setImageResource(res);
    }
}
