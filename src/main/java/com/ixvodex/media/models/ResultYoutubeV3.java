/*
 * Gson model of the search answer: a list of Search entries whose fields keep the JSON's
 * snake_case names, so Gson matches them without annotations.
 */
package com.ixvodex.media.models;

import java.util.ArrayList;

/**
 * The search server's answer, read with Gson: {"items":[{"video_id","name","thumbnail","time"}]}.
 * A Search is also stored as JSON in the history and in YouTube playlists.
 */
public class ResultYoutubeV3 {
    /**
     * Starts empty, so an answer that has no items key gives an empty list rather than null.
     */
    private ArrayList<Search> items = new ArrayList<>();

    public ArrayList<Search> getItems() {
        return items;
    }

    public static class Search {
        private String video_id;
        private String name;
        private String thumbnail;
        private String time;

        public String getVideo_id() {
            return video_id;
        }

        public String getName() {
            return name;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getTime() {
            return time;
        }
    }
}
