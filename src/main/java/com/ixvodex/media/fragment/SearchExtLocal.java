/*
 * Filters the song list already loaded and sorted in DataHolderNew by a query, and shows the
 * matches in a RecyclerView. search refills listData, which the adapter built in onCreateView
 * holds by reference, so each search updates the view in place. A search made before the view
 * exists still fills the list, and the adapter shows it once it is created.
 */
package com.ixvodex.media.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.util.BaseUtil;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.view.ListAudioFileAdapter;
import com.musicplayer.mp3player.playermusic.R;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * SearchActivity's songs tab: the loaded songs whose name holds the query (ignoring case and
 * accents); a tap plays them from that song.
 */
public class SearchExtLocal extends Fragment {
    private final ArrayList<AudioData> listData = new ArrayList<>();
    private String q = "";
    private ListAudioFileAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView rcView = (RecyclerView) inflater.inflate(R.layout.fragment_search_ext, container, false);
        rcView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is given listData itself rather than a copy, so the refills done by search
        // reach it directly.
        adapter = new ListAudioFileAdapter(rcView, getActivity(), listData, 0, "");
        adapter.getOnItemClickListener().add(new Function2<View, AudioData, Unit>() {
            @Override
            public Unit invoke(View view, AudioData audioData) {
                // listData is the list the adapter shows, so the tapped song is always one of the
                // songs passed along with it.
                MusicUtils.INSTANCE.play(listData, audioData);
                return Unit.INSTANCE;
            }
        });
        rcView.setAdapter(adapter);
        return rcView;
    }

    public void search(String q) {
        this.q = q;
        // The query and each name are lowercased and stripped of accents in the same way, so
        // letter case and accents never decide a match.
        String key = BaseUtil.removeAccent(q.toLowerCase());
        listData.clear();
        // Walks the whole list in its stored order, so the matches keep the order of
        // listMusicAllSorted.
        for (AudioData audioData : DataHolderNew.listMusicAllSorted) {
            if (BaseUtil.removeAccent(audioData.getDisplayName().toLowerCase()).contains(key)) {
                listData.add(audioData);
            }
        }
        // Null until onCreateView runs; the filled list then appears once the adapter is built on
        // it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The last query searched, "" before the first. */
    public String getQ() {
        return q;
    }
}
