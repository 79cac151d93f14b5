// Stand-in for the maker's base library (com.huyanh.base): a splash screen that opens the next
// screen after a delay.
package com.huyanh.base.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class BaseSplashActivity extends BaseActivity {
    public Handler handler = new Handler(Looper.getMainLooper());

    public void start(final boolean finish, int delayMs, final Class<?> next) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(baseActivity, next));
                if (finish) {
                    finish();
                }
            }
        }, delayMs);
    }
}
