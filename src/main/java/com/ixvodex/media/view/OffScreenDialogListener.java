/*
 * Receives OffScreenDialog's two taps: onClose for the close icon and onClickOk for the OK button.
 */
package com.ixvodex.media.view;

public interface OffScreenDialogListener {
    void onClose();

    void onClickOk();
}
