// Stand-in for the maker's base library (com.huyanh.base): the bundled background images.
package com.huyanh.base.util;

import com.huyanh.base.R;

public class BaseConstant {
    public static final int[] listBg = {R.drawable.bg_image_0, R.drawable.bg_image_1, R.drawable.bg_image_2, R.drawable.bg_image_3};
}
