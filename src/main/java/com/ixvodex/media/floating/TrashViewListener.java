/*
 * Callbacks from a trash view to its owner: a drag starting, and an open or close animation
 * starting and ending.
 */
package com.ixvodex.media.floating;

public interface TrashViewListener {
    /**
     * A drag starts: the action trash icon may be sized for it.
     */
    void onUpdateActionTrashIcon();

    void onTrashAnimationStarted(int animationDurationTimeOut);

    /**
     * operation is TrashView.ANIMATION_OPEN or TrashView.ANIMATION_CLOSE.
     */
    void onTrashAnimationEnd(int operation);
}
