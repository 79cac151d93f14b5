/*
 * Hands a FragmentPagerAdapter two fragment instances that are made once with the adapter. getItem
 * returns the same SearchExtLocal and SearchExtYoutube each time, so the getters reach the very
 * fragments the pager shows. Only the order of the two tabs depends on the constructor's position.
 */
package com.ixvodex.media.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.huyanh.base.BaseApplication;
import com.ixvodex.media.fragment.SearchExtLocal;
import com.ixvodex.media.fragment.SearchExtYoutube;
import com.musicplayer.mp3player.playermusic.R;

/**
 * SearchActivity's two result tabs, songs and YouTube. The tab at `position` (0 songs, 1 YouTube)
 * comes first, so it is the one shown when the screen opens.
 */
public class SearchExtAdapter extends FragmentPagerAdapter {
    private final int position;
    private final SearchExtLocal searchExtLocal = new SearchExtLocal();
    private final SearchExtYoutube searchExtYoutube = new SearchExtYoutube();

    public SearchExtAdapter(FragmentManager fragmentManager, int position) {
        super(fragmentManager);
        this.position = position;
    }

    private boolean isLocal(int index) {
        // Any position other than 1 counts as songs first. With position 1, index 0 gives
        // true==false, which is YouTube, and index 1 gives false==false, which is songs. With
        // position 0 the two results swap.
        return (index == 0) == (position != 1);
    }

    @NonNull
    @Override
    public Fragment getItem(int index) {
        return isLocal(index) ? searchExtLocal : searchExtYoutube;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int index) {
        // Titles use the same order test as getItem, so a tab's title always matches its page.
        return BaseApplication.getInstance().getString(isLocal(index) ? R.string.search_tab_local : R.string.search_tab_youtube);
    }

    public SearchExtLocal getSearchExtLocal() {
        return searchExtLocal;
    }

    public SearchExtYoutube getSearchExtYoutube() {
        return searchExtYoutube;
    }
}
