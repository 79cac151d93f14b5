// Stand-in for the maker's base library (com.huyanh.base), which no registry serves: the
// application base class with the typefaces and the theme colours that the app supplies.
package com.huyanh.base;

import android.app.Application;
import android.graphics.Typeface;

public abstract class BaseApplication extends Application {
    private static BaseApplication instance;
    public BaseTypeface baseTypeface;
    public int heightPixels;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        baseTypeface = new BaseTypeface();
        heightPixels = getResources().getDisplayMetrics().heightPixels;
    }

    public abstract boolean isDarkTheme();

    public abstract int getColorDark();

    /** Drawable resource of the current colour theme's background. */
    public abstract int getCurrentBackground();

    /** The system's sans-serif families. */
    public static class BaseTypeface {
        public Typeface getRegular() {
            return Typeface.create("sans-serif", Typeface.NORMAL);
        }

        public Typeface getItalic() {
            return Typeface.create("sans-serif", Typeface.ITALIC);
        }

        public Typeface getMedium() {
            return Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }

        public Typeface getLight() {
            return Typeface.create("sans-serif-light", Typeface.NORMAL);
        }
    }
}
