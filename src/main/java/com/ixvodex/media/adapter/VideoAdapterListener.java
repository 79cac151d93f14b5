/*
 * Receives the index of the tapped row in VideoAdapter.
 */
package com.ixvodex.media.adapter;

public interface VideoAdapterListener {
    void onClick(int position);
}
