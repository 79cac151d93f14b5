/*
 * Base for fragments that need the app's Setting and the playback service. Both are looked up in
 * onCreate, so they stay null until that has run.
 */
package com.ixvodex.media.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixvodex.media.app.App;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.model.Setting;

/**
 * Hands its fragments the settings and the playback service that MainActivityNew bound.
 */
public class BaseFragment extends Fragment {
    public Setting setting;
    public IMediaPlaybackService mService;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setting = Setting.getInstance(((App) requireActivity().getApplication()).appDatabase.settingDao());
        // Read once at creation, so a fragment keeps whatever MusicUtils held then, null included,
        // and never picks up a later value.
        mService = MusicUtils.INSTANCE.getSService();
    }
}
