/*
 * Converts a dp count to whole pixels by scaling it with the display density and rounding.
 */
package com.obnonia.view;

import android.content.Context;

public class Util {

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
