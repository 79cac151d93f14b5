/*
 * Wraps a search result with a checked flag for a selectable list; the item is fixed once built,
 * and only checked changes.
 */
package com.ixvodex.media.models;

/**
 * A row of the YouTube queue: the item and whether it is checked for deletion.
 */
public class ItemYoutubeExt {
    private ResultYoutubeV3.Search item;
    private boolean checked;

    public ItemYoutubeExt(ResultYoutubeV3.Search item, boolean checked) {
        this.item = item;
        this.checked = checked;
    }

    public ResultYoutubeV3.Search getItem() {
        return item;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
