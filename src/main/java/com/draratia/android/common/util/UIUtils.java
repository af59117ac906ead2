/*
 * Converts between dip and pixels using the screen density.
 */
package com.draratia.android.common.util;

import android.content.Context;

public class UIUtils {

    public static float dip2Px(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }

    public static int dip2Pxs(Context context, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dip at density
        // 1.5 gives 4.5, which becomes 5.
        return (int) (dip2Px(context, dip) + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
