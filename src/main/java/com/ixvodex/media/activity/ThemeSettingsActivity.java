/*
 * Builds the theme screen: a row of thumbnails created in code from BaseConstant.listBg, two seek
 * bars, and a picker for the user's own image. Each control writes one value to the base Settings
 * and then calls changeTheme, which switches the style to image and posts the event. Any change
 * made here therefore leaves the image style on. A picked image goes through onActivityResult,
 * which copies it before the stored path is changed.
 */
package com.ixvodex.media.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.manager.Settings;
import com.huyanh.base.util.BaseConstant;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.util.Log;
import com.musicplayer.mp3player.playermusic.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Theme settings opened from the side menu: the colour themes (ThemeColorActivity with a back
 * button), or the image style: a bundled background or a picked image, with its blur and overlay.
 * Every change is stored in the base Settings and posted as "action_change_theme".
 */
public class ThemeSettingsActivity extends BaseActivity {
    private static final int REQUEST_PICK_IMAGE = 21;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_settings);
        findViewById(R.id.activity_theme_settings_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.activity_theme_settings_tvColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, ThemeColorActivity.class);
                intent.putExtra("showBack", true);
                startActivity(intent);
            }
        });
        LinearLayout llImages = findViewById(R.id.activity_theme_settings_llImages);
        // One thumbnail per bundled background; tapping it stores its index as the image position.
        for (int i = 0; i < BaseConstant.listBg.length; i++) {
            // Copied into a final local so that each click listener keeps its own index.
            final int position = i;
            ImageView imageView = new ImageView(baseActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(BaseConstant.listBg[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BaseUtil.genpx(baseActivity, 90), BaseUtil.genpx(baseActivity, 160));
            params.setMargins(BaseUtil.genpx(baseActivity, 8), 0, 0, 0);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings.setThemeImagePosition(position);
                    changeTheme();
                }
            });
            llImages.addView(imageView, params);
        }
        SeekBar sbBlur = findViewById(R.id.activity_theme_settings_sbBlur);
        // The stored value is set before the listener is attached, so this setProgress does not
        // call changeTheme or rewrite the setting.
        sbBlur.setProgress(Settings.getThemeImageBlur());
        sbBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for every step of a drag, so the setting is written and the event posted at
                // each step, not only on release.
                Settings.setThemeImageBlur(progress);
                changeTheme();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        SeekBar sbOverlay = findViewById(R.id.activity_theme_settings_sbOverlay);
        // As with blur, the stored value is set before the listener is attached.
        sbOverlay.setProgress(Settings.getThemeImageOverlay());
        sbOverlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Settings.setThemeImageOverlay(progress);
                changeTheme();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.activity_theme_settings_tvPick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Accepts any image type; the result returns to onActivityResult under
                // REQUEST_PICK_IMAGE.
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
    }

    /**
     * The picked image is copied into the app's files, since SlideMenu reads a file path. Each pick
     * gets a new name, so an image cached under the last path is not shown again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, changes nothing.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        File file = new File(getFilesDir(), "theme_image_" + System.currentTimeMillis());
        try (InputStream in = getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop, and each write copies
            // only the bytes just read.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // On any failure, including a failed open, the partial copy is deleted and the method
            // returns before the stored path changes, so the previous image stays in use.
            Log.e("error copy theme image: " + e.getMessage());
            file.delete();
            return;
        }
        // The old copy is removed only after the new one has been written, and only if it sits
        // directly in the app's files directory; an image elsewhere is kept.
        File old = new File(Settings.getThemeImagePath());
        if (getFilesDir().equals(old.getParentFile())) {
            old.delete();
        }
        Settings.setThemeImagePath(file.getAbsolutePath());
        // -1 is not an index of listBg, so no bundled background counts as chosen.
        Settings.setThemeImagePosition(-1);
        changeTheme();
    }

    private void changeTheme() {
        // The style is set before the event is posted, so receivers of "action_change_theme" read
        // the image style.
        Settings.setStyleTheme(Settings.STYLE_THEME.IMAGE);
        EventBus.getDefault().post(new EventBusEvent("action_change_theme"));
    }
}
