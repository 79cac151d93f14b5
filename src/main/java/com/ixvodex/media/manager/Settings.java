/*
 * Static getters and setters on the base library's prefs() for the policy-shown-once flag and the
 * chosen theme index. Writes use apply, so they are saved asynchronously.
 */
package com.ixvodex.media.manager;

/**
 * The app's settings, kept beside the base library's in the same store.
 */
public class Settings extends com.huyanh.base.manager.Settings {
    public static boolean isFirstShowPolicy() {
        return prefs().getBoolean("first_show_policy", true);
    }

    public static void checkFirstShowPolicy() {
        prefs().edit().putBoolean("first_show_policy", false).apply();
    }

    public static int getPositionTheme() {
        return prefs().getInt("position_theme", 0);
    }

    public static void setPositionTheme(int position) {
        prefs().edit().putInt("position_theme", position).apply();
    }
}
