/*
 * Builds each of four pages on demand as a three-column GridLayout of six image views, loading
 * every preview drawable by name. A tapped theme's overall index goes to a listener that may be
 * set or replaced at any time. The grid itself is the page's key object, so destroyItem removes it
 * and isViewFromObject compares by identity.
 */
package com.ixvodex.media.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.huyanh.base.util.BaseUtil;

/**
 * The 24 theme previews, six a page in two rows of three; a tap reports the theme's index.
 */
public class ViewpagerSelectTheme extends PagerAdapter {
    private static final int COUNT = 24;
    private static final int PER_PAGE = 6;
    private final Context context;
    private ViewpagerSelectThemeListener viewpagerSelectThemeListener;

    public ViewpagerSelectTheme(Context context) {
        this.context = context;
    }

    public void setViewpagerSelectThemeListener(ViewpagerSelectThemeListener viewpagerSelectThemeListener) {
        this.viewpagerSelectThemeListener = viewpagerSelectThemeListener;
    }

    @Override
    public int getCount() {
        // Integer division: 24 / 6 = 4 pages.
        return COUNT / PER_PAGE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int page) {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(3);
        int size = BaseUtil.genpx(context, 72);
        for (int i = 0; i < PER_PAGE; i++) {
            // The theme's overall index: page 2, cell 3 gives 2 * 6 + 3 = 15, which loads
            // theme_demo_15.
            final int position = page * PER_PAGE + i;
            ImageView iv = new ImageView(context);
            iv.setImageResource(context.getResources().getIdentifier("theme_demo_" + position, "drawable", context.getPackageName()));
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, so a listener set after the page was built still gets the
                    // tap; with none set, the tap does nothing.
                    if (viewpagerSelectThemeListener != null) {
                        viewpagerSelectThemeListener.onSelect(position);
                    }
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(8, 8, 8, 8);
            grid.addView(iv, params);
        }
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
