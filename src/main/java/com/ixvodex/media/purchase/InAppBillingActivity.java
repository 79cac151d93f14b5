/*
 * Shows the premium upgrade screen and drives a BillingManager: once billing is ready it checks
 * purchase history, and the upgrade button launches the purchase flow for the upgrade_premium SKU.
 * When the premium flag is found set, after the history check, a successful purchase or a cancel,
 * it shows a non-cancelable dialog that offers to restart the app from SplashActivity. The billing
 * connection is released in onDestroy.
 */
package com.ixvodex.media.purchase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.BaseUtil;
import com.musicplayer.mp3player.playermusic.R;
import com.ixvodex.media.activity.SplashActivity;
import com.ixvodex.media.manager.Settings;

public class InAppBillingActivity extends BaseActivity {
    private BillingManager billingManager;
    private TextView tvUpgrade;
    private ImageView ivClose;
    /**
     * Static text views that only receive the app's regular typeface.
     */
    private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);
        tvUpgrade = findViewById(R.id.activity_in_app_billing_ivUpgrade);
        ivClose = findViewById(R.id.activity_in_app_billing_ivClose);
        tv1 = findViewById(R.id.purchase_tv1);
        tv2 = findViewById(R.id.purchase_tv2);
        tv3 = findViewById(R.id.purchase_tv3);
        tv4 = findViewById(R.id.purchase_tv4);
        tv5 = findViewById(R.id.purchase_tv5);
        tv6 = findViewById(R.id.purchase_tv6);
        tv7 = findViewById(R.id.purchase_tv7);
        tv8 = findViewById(R.id.purchase_tv8);
        tv1.setTypeface(baseApplication.baseTypeface.getRegular());
        tv2.setTypeface(baseApplication.baseTypeface.getRegular());
        tv3.setTypeface(baseApplication.baseTypeface.getRegular());
        tv4.setTypeface(baseApplication.baseTypeface.getRegular());
        tv5.setTypeface(baseApplication.baseTypeface.getRegular());
        tv6.setTypeface(baseApplication.baseTypeface.getRegular());
        tv7.setTypeface(baseApplication.baseTypeface.getRegular());
        tv8.setTypeface(baseApplication.baseTypeface.getRegular());
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        billingManager = new BillingManager(baseActivity, new BillingManagerListener() {
            @Override
            public void billingReady() {
                // Chains setup into the history check so the stored premium flag is refreshed
                // before the screen decides whether to offer a restart.
                billingManager.checkHistoryPurchase();
            }

            @Override
            public void checkHistoryDone() {
                // Offers the restart only when the history shows premium was already bought.
                if (Settings.isPurChase("upgrade_premium")) {
                    RestartDialog(getString(R.string.in_app_billing_paid_before)).show();
                }
            }

            // Setup failures, like purchase errors below, are ignored, and the screen stays as it
            // is.
            @Override
            public void initError() {

            }

            @Override
            public void purchaseOK(Purchase purchase) {
                // Called once per purchase in the update, so several purchases would show several
                // dialogs.
                RestartDialog(getString(R.string.in_app_billing_payment_success)).show();
            }

            @Override
            public void purchaseCancel() {
                // Even on a cancel, shows the success dialog if the premium flag is already set,
                // for example by the earlier history check.
                if (Settings.isPurChase("upgrade_premium")) {
                    RestartDialog(getString(R.string.in_app_billing_payment_success)).show();
                }
            }

            @Override
            public void purchaseError() {

            }
        });
        tvUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned boolean is not used; outcomes arrive through the listener above.
                billingManager.purchase("upgrade_premium");
            }
        });
    }

    /**
     * Builds the dialog but does not show it; callers call show. setCancelable(false) blocks back
     * presses and outside touches, so the user must choose OK or Cancel.
     */
    private AlertDialog RestartDialog(String title) {
        AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
        alertBuild.setTitle(title);
        alertBuild.setMessage(getString(R.string.in_app_billing_reset_app_msg));
        alertBuild.setCancelable(false);

        alertBuild.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK restarts the app from SplashActivity; Cancel only closes the dialog and
                // leaves the user on this screen.
                BaseUtil.restartApp(baseActivity, SplashActivity.class);
                dialogInterface.dismiss();
            }
        });

        alertBuild.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        return alertBuild.create();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the billing connection with the screen and clears the reference so it is not
        // reused.
        if (billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }
    }
}
