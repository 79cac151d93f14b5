/*
 * Shows the equalizer fragment and lets the user pick a preset on a second screen. A pick is
 * stored as the current preset, and the fragment is then replaced so that it shows that preset.
 */
package com.ixvodex.media.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.huyanh.base.activity.BaseActivity;
import com.ixvodex.media.app.App;
import com.ixvodex.media.fragment.EQConfigFragment;
import com.ixvodex.media.setting.model.EqSetting;
import com.ixvodex.media.setting.model.Setting;
import com.musicplayer.mp3player.playermusic.R;

/**
 * Holds EQConfigFragment; its presets button opens EqSelectActivity, whose pick (result code 11,
 * extra "id") becomes the stored preset that a new EQConfigFragment shows.
 */
public class EqualizerActivity extends BaseActivity {
    private static final int REQUEST_PRESET = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        // The return value is not kept. The call hands EqSetting its dao before EQConfigFragment
        // is shown, so it has to run before showEqualizer.
        EqSetting.getInstance(((App) baseApplication).appDatabase.eqSettingDao());
        // After a recreation the fragment manager restores the fragment it already had, so a new
        // one is made only on first creation.
        if (savedInstanceState == null) {
            showEqualizer();
        }
        findViewById(R.id.activity_equalizer_tvPresets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(baseActivity, EqSelectActivity.class), REQUEST_PRESET);
            }
        });
    }

    private void showEqualizer() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_equalizer_content, EQConfigFragment.Companion.newInstance()).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 11 with data counts; a back press returns RESULT_CANCELED and leaves
        // the preset as it was. A result without an "id" extra stores 0.
        if (requestCode == REQUEST_PRESET && resultCode == 11 && data != null) {
            // A new fragment, so that its spinner also lists presets added in EqSelectActivity.
            Setting.getInstance(null).setEqPreset(data.getLongExtra("id", 0));
            showEqualizer();
        }
    }
}
