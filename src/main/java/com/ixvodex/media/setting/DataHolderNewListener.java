/*
 * Called on the main thread once load has swapped in the new song lists.
 */
package com.ixvodex.media.setting;

public interface DataHolderNewListener {
    void onLoaded();
}
