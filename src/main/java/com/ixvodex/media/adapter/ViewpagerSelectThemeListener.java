/*
 * Receives the overall index, 0 to 23, of the tapped theme preview.
 */
package com.ixvodex.media.adapter;

public interface ViewpagerSelectThemeListener {
    void onSelect(int position);
}
