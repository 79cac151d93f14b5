/*
 * An image view that can spin itself with a view animation: startAnimationExt starts an endless
 * rotation, and the inherited clearAnimation ends it.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The playing item's picture as a disc that turns while playing; clearAnimation() stops it.
 */
public class ImageViewDisc extends AppCompatImageView {
    public ImageViewDisc(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One turn every 12 seconds, until the animation is cleared.
     */
    public void startAnimationExt() {
        // The pivot sits at half the view's own width and height, so the picture turns about its
        // centre rather than its top-left corner.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(12000);
        // A linear interpolator keeps the speed even, with no easing at the start or end of each
        // turn.
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        startAnimation(rotate);
    }
}
