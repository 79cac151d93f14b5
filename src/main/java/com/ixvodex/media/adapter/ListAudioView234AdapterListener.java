/*
 * Callbacks for a row of grouped songs: a tap on the row, and a tap on its more button.
 */
package com.ixvodex.media.adapter;

import com.ixvodex.media.entity.ItemHome234;

public interface ListAudioView234AdapterListener {
    void onClick(ItemHome234 data);

    void onClickMore(ItemHome234 data);
}
