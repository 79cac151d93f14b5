/*
 * One callback per menu row, none taking arguments, so the host alone decides what each row opens.
 */
package com.ixvodex.media.view;

/**
 * What the side menu's rows ask of the screen that hosts it.
 */
public interface SlideMenuListener {
    void onClickVideo();

    void onClickMp3Converter();

    void onClickMp3Converted();

    void onClickArtist();

    void onClickFolder();
}
