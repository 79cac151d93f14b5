/*
 * Gives each row a gap of genpx(4) above and below it, and genpx(72) below the last one.
 */
package com.ixvodex.media.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.util.BaseUtil;

/**
 * Spaces the rows of a home list apart, and leaves room under the last row for the floating
 * button that sits over the list's bottom.
 */
public class HomeListItemDecoration extends RecyclerView.ItemDecoration {
    private int space, bottom;

    public HomeListItemDecoration(Context context) {
        // Both sizes are computed once, from the context given.
        space = BaseUtil.genpx(context, 4);
        bottom = BaseUtil.genpx(context, 72);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.top = space;
        // Two neighbouring rows are thus twice the space apart. With 10 items, position 9 gets the
        // large bottom.
        outRect.bottom = parent.getChildAdapterPosition(view) == state.getItemCount() - 1 ? bottom : space;
    }
}
