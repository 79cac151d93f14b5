/*
 * Receives the text of the tapped suggestion or history row.
 */
package com.ixvodex.media.adapter;

public interface YoutubeSearchSuggestionAdapterListener {
    void onClick(String str);
}
