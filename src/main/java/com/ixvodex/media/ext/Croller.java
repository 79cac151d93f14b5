/*
 * Draws a 300-degree arc knob and maps touches to a progress value. A touch's angle from the view
 * centre is measured from the arc's start, scaled to 0..max and handed to setProgress. setProgress
 * clamps the value, ignores repeats and notifies the listener, so touches and calls from code
 * reach the listener alike. When the knob is disabled, touches are swallowed and only a press
 * reports onDisable.
 */
package com.ixvodex.media.ext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.musicplayer.mp3player.playermusic.R;

/**
 * A knob: an arc from the lower left round to the lower right shows progress 0..max (android:max
 * in the layout). Turning it sets the progress; touching it while disabled reports onDisable.
 */
public class Croller extends View {
    /**
     * Canvas angles run clockwise from three o'clock, so 120 is lower left, and 120 + 300 = 420,
     * which is 60, is lower right.
     */
    private static final float START = 120, SWEEP = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max;
    private int progress;
    private onProgressChangedListener listener;

    public interface onProgressChangedListener {
        void onProgressChanged(int progress);

        void onDisable();
    }

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Croller);
        max = a.getInt(R.styleable.Croller_android_max, 100);
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
    }

    public int getProgress() {
        return progress;
    }

    /** Tells the listener when the value changes. */
    public void setProgress(int progress) {
        // Clamped first: with max 100, 150 becomes 100 and -5 becomes 0. An unchanged value
        // returns with no redraw and no callback.
        progress = Math.max(0, Math.min(max, progress));
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(progress);
        }
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                listener.onDisable();
            }
            return true;
        }
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        // atan2 gives -180..180, so adding 720 keeps the dividend positive. A touch straight above
        // the centre has angle -90, and (-90 - 120 + 720) % 360 = 150, half of 300, which gives
        // progress 50 of 100.
        double fromStart = (angle - START + 720) % 360;
        if (fromStart > SWEEP) {
            // The gap at the bottom: the nearer end.
            fromStart = fromStart > SWEEP + (360 - SWEEP) / 2 ? 0 : SWEEP;
        }
        setProgress((int) Math.round(fromStart / SWEEP * max));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.GRAY);
        canvas.drawArc(oval, START, SWEEP, false, paint);
        paint.setColor(isEnabled() ? ContextCompat.getColor(getContext(), R.color.colorAccent) : Color.LTGRAY);
        // Math.max(1, max) keeps a max of 0 from dividing by zero; progress 25 of 100 fills 300 *
        // 25 / 100 = 75 degrees.
        canvas.drawArc(oval, START, SWEEP * progress / Math.max(1, max), false, paint);
    }
}
