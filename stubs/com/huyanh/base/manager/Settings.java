// Stand-in for the maker's base library (com.huyanh.base): the settings it keeps in
// SharedPreferences (purchases and the theme's style and image).
package com.huyanh.base.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.huyanh.base.BaseApplication;

public class Settings {
    public enum STYLE_THEME {COLOR, IMAGE}

    protected static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void setPurchase(String sku, boolean purchased) {
        prefs().edit().putBoolean("purchase_" + sku, purchased).apply();
    }

    public static boolean isPurChase(String sku) {
        return prefs().getBoolean("purchase_" + sku, false);
    }

    public static STYLE_THEME getStyleTheme() {
        return STYLE_THEME.valueOf(prefs().getString("style_theme", STYLE_THEME.COLOR.name()));
    }

    public static void setStyleTheme(STYLE_THEME styleTheme) {
        prefs().edit().putString("style_theme", styleTheme.name()).apply();
    }

    public static int getThemeImagePosition() {
        return prefs().getInt("theme_image_position", 0);
    }

    public static void setThemeImagePosition(int position) {
        prefs().edit().putInt("theme_image_position", position).apply();
    }

    public static int getThemeImageBlur() {
        return prefs().getInt("theme_image_blur", 0);
    }

    public static void setThemeImageBlur(int blur) {
        prefs().edit().putInt("theme_image_blur", blur).apply();
    }

    public static String getThemeImagePath() {
        return prefs().getString("theme_image_path", "");
    }

    public static void setThemeImagePath(String path) {
        prefs().edit().putString("theme_image_path", path).apply();
    }

    /** Percent, 0 to 100. */
    public static int getThemeImageOverlay() {
        return prefs().getInt("theme_image_overlay", 0);
    }

    public static void setThemeImageOverlay(int overlay) {
        prefs().edit().putInt("theme_image_overlay", overlay).apply();
    }
}
