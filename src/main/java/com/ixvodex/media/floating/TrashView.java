/*
 * Builds an overlay window's content: a screen-sized frame whose only child is a trash icon at the
 * bottom centre. getWindowLayoutParams supplies the parameters for adding it as a window, and
 * getmTrashIconRootView exposes the icon's frame for overlap checks. Every touch on the floating
 * view is forwarded to onTouchFloatingView: a press fades the icon in, and a release or cancel
 * fades it out. The TrashViewListener hears when each fade starts and ends. Growing the icon is
 * driven from outside: updateActionTrashIcon stores a factor, and setScaleTrashIcon applies or
 * clears it.
 */
package com.ixvodex.media.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A full-screen window that lets touches through, with a trash icon at the bottom centre. The
 * icon fades in while a floating view is dragged and out when it is dropped; a floating view
 * over it makes it grow by the factor given to updateActionTrashIcon.
 */
public class TrashView extends FrameLayout {
    public static final int ANIMATION_OPEN = 1;
    public static final int ANIMATION_CLOSE = 2;
    private static final int ANIMATION_DURATION = 200;

    private final WindowManager.LayoutParams windowLayoutParams;
    private final FrameLayout mTrashIconRootView;
    private final ImageView actionTrashIconView;
    private TrashViewListener trashViewListener;
    private float actionTrashIconScale = 1f;

    public TrashView(Context context) {
        super(context);
        // TYPE_APPLICATION_OVERLAY from Android O on, where TYPE_PHONE is not allowed for app
        // overlays. NOT_TOUCHABLE passes every touch through to whatever lies beneath.
        windowLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        windowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        // 64 dp in pixels: at density 2 this is 128, and the bottom margin is half of it, 64.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        actionTrashIconView = new ImageView(context);
        mTrashIconRootView = new FrameLayout(context);
        mTrashIconRootView.addView(actionTrashIconView, new LayoutParams(size, size, Gravity.CENTER));
        LayoutParams rootParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        rootParams.bottomMargin = size / 2;
        // Hidden by alpha, not visibility, so the icon keeps its place for the collision checks.
        mTrashIconRootView.setAlpha(0f);
        addView(mTrashIconRootView, rootParams);
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return windowLayoutParams;
    }

    public ViewGroup getmTrashIconRootView() {
        return mTrashIconRootView;
    }

    public void setTrashViewListener(TrashViewListener listener) {
        trashViewListener = listener;
    }

    public void setActionTrashIconImage(int resId) {
        actionTrashIconView.setImageResource(resId);
    }

    /**
     * The factor the icon grows by while a floating view is over it.
     */
    public void updateActionTrashIcon(float scale) {
        // Only stored; the icon changes size at the next setScaleTrashIcon(true).
        actionTrashIconScale = scale;
    }

    public void setScaleTrashIcon(boolean scale) {
        // false always resets the scale to 1, whatever factor is stored.
        float factor = scale ? actionTrashIconScale : 1f;
        actionTrashIconView.setScaleX(factor);
        actionTrashIconView.setScaleY(factor);
    }

    /**
     * Told of every touch on the floating view (x and y: where it is; the trash stays put). A
     * press shows the trash, a release or cancel hides it.
     */
    public void onTouchFloatingView(MotionEvent event, float x, float y) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The listener is asked to update the icon before it fades in.
            if (trashViewListener != null) trashViewListener.onUpdateActionTrashIcon();
            animateTrash(ANIMATION_OPEN);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            animateTrash(ANIMATION_CLOSE);
        }
    }

    private void animateTrash(final int operation) {
        // The listener learns the duration when the fade starts, and the operation, ANIMATION_OPEN
        // or ANIMATION_CLOSE, when it ends.
        if (trashViewListener != null) trashViewListener.onTrashAnimationStarted(ANIMATION_DURATION);
        mTrashIconRootView.animate().alpha(operation == ANIMATION_OPEN ? 1f : 0f).setDuration(ANIMATION_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (trashViewListener != null) trashViewListener.onTrashAnimationEnd(operation);
                    }
                }).start();
    }
}
