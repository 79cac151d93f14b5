/*
 * Shows the equalizer presets from EqSetting in a list, returns the one the user taps to the
 * caller, and lets the user create a new preset through an inline panel (rlAdd) shown over the
 * list. Saving a preset runs the DAO insert on a new thread and passes its result to
 * EqSetting.addEqInstance. It then moves back to the UI thread to hide the panel and refresh the
 * adapter. The panel opens from the add button, or straight away when the launching intent carries
 * "isAdd" true. goneDialog is the one path that closes it: it hides the panel, clears the text and
 * hides the keyboard.
 */
package com.ixvodex.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.activity.BaseActivity;
import com.musicplayer.mp3player.playermusic.R;
import com.ixvodex.media.adapter.SelectEqAdapter;
import com.ixvodex.media.adapter.SelectEqAdapterListener;
import com.ixvodex.media.app.App;
import com.ixvodex.media.setting.model.EqSetting;

/**
 * Lets the user pick an equalizer preset or add a new one. A pick returns result code 11 with the
 * preset id in the "id" extra. Back returns RESULT_OK with no data.
 */
public class EqSelectActivity extends BaseActivity {
    /**
     * The base application cast to App, kept for its appDatabase when a new preset is saved.
     */
    private App application;
    private RecyclerView rcView;
    private SelectEqAdapter selectEqAdapter;
    private ImageView ivAdd, ivBack;
    private RelativeLayout rlAdd;
    private EditText etAdd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_eq);

        application = (App) baseApplication;

        TextView tvTitle = findViewById(R.id.activity_select_eq_tvTitle);
        tvTitle.setTypeface(baseApplication.baseTypeface.getRegular());

        rcView = findViewById(R.id.activity_select_eq_rcView);

        // The adapter gets the shared preset data from EqSetting.getInstance(null), and a save
        // only calls notifyDataSetChanged, so the rows show whatever that shared instance holds at
        // that moment.
        selectEqAdapter = new SelectEqAdapter(baseActivity, EqSetting.getInstance(null), new SelectEqAdapterListener() {
            @Override
            public void onClick(EqSetting item) {
                Intent intentSend = new Intent();
                intentSend.putExtra("id", item.id);
                setResult(11, intentSend);
                finish();
            }
        });
        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
        rcView.setAdapter(selectEqAdapter);

        ivAdd = findViewById(R.id.activity_select_eq_ivAdd);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is made visible and the field focused before the soft input is
                // toggled, so the keyboard attaches to etAdd.
                rlAdd.setVisibility(View.VISIBLE);
                etAdd.requestFocus();
                InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        ivBack = findViewById(R.id.activity_select_eq_ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (!baseApplication.isDarkTheme()) {
            tvTitle.setTextColor(ContextCompat.getColor(baseActivity, R.color.theme_dar_color));
            ivBack.setImageResource(R.drawable.ic_close_dark_48dp);
            ivAdd.setImageResource(R.drawable.ic_add_dark_48dp);
        }

        // The add panel's views are looked up here, after the ivAdd listener was created; this is
        // still in time, because clicks can only arrive once onCreate has returned.
        TextView tvAddTitle = findViewById(R.id.favorite_view_rlAdd_tvTitle);
        TextView tvAddOk = findViewById(R.id.favorite_view_rlAdd_tvOk);
        TextView tvAddCancel = findViewById(R.id.favorite_view_rlAdd_tvCancel);
        etAdd = findViewById(R.id.favorite_view_rlAdd_et);

        tvAddTitle.setTypeface(baseApplication.baseTypeface.getMedium());
        tvAddOk.setTypeface(baseApplication.baseTypeface.getMedium());
        tvAddCancel.setTypeface(baseApplication.baseTypeface.getMedium());
        etAdd.setTypeface(baseApplication.baseTypeface.getRegular());

        rlAdd = findViewById(R.id.favorite_view_rlAdd);

        // A tap on the panel's backdrop closes it the same way Cancel does.
        rlAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goneDialog();
            }
        });
        tvAddOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-empty name is saved, and a name made of spaces still passes; an empty
                // field shows a toast and leaves the panel open.
                if (etAdd.getText().toString() != null && !etAdd.getText().toString().equals("")) {
                    // The insert runs on a new thread, and view changes are posted back with
                    // runOnUiThread because views may only be touched on the main thread.
                    new Thread() {
                        public void run() {
                            EqSetting.addEqInstance(application.appDatabase.eqSettingDao(),
                                    application.appDatabase.eqSettingDao().insert(new EqSetting(etAdd.getText().toString())));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    goneDialog();
                                    selectEqAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }.start();
                } else
                    Toast.makeText(baseActivity, getString(R.string.play_list_add_et_null), Toast.LENGTH_SHORT).show();
            }
        });
        tvAddCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goneDialog();
            }
        });

        // The try guards getExtras(), which is null when the intent has no extras; the exception
        // is then ignored and the panel stays hidden.
        try {
            if (getIntent().getExtras().getBoolean("isAdd", false)) {
                rlAdd.setVisibility(View.VISIBLE);
                etAdd.requestFocus();
                InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clearing the text here means the next opening of the panel starts with an empty field.
     */
    private void goneDialog() {
        rlAdd.setVisibility(View.GONE);
        etAdd.setText("");

        InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etAdd.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or it would not
        // reach the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
