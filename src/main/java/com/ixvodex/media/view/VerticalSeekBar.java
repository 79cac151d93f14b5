/*
 * Stands the stock SeekBar on its side: width and height are swapped for measuring and sizing, the
 * canvas is rotated before the base class draws, and touches are mapped from the vertical
 * position.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn upright: the top is the maximum.
 */
public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base bar gets the sizes swapped, so it lays its track along the view's tall side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base class measures with swapped specs, and the result is swapped back to give the
        // upright size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // Turning by -90 degrees sends the drawing above the view; shifting back by the height
        // brings the track into place, running from bottom to top.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /** Moves the thumb too, which the rotated bar does not do by itself. */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Progress falls as y grows. With max 100 and height 200, a touch at y 50 gives 100 -
        // round(25) = 75, and y 0 gives the maximum.
        setProgress(getMax() - Math.round(getMax() * event.getY() / getHeight()));
        return true;
    }
}
