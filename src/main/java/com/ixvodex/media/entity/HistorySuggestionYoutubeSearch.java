/*
 * A holder for one list of past queries.
 */
package com.ixvodex.media.entity;

import java.util.ArrayList;

/**
 * The search history that SearchActivity keeps as JSON in files/youtube/historySuggestion.txt,
 * newest query first.
 */
public class HistorySuggestionYoutubeSearch {
    /**
     * Never null as built; getQ hands out this list itself, so callers edit it in place.
     */
    private ArrayList<String> q = new ArrayList<>();

    public ArrayList<String> getQ() {
        return q;
    }
}
