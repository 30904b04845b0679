/*
 * Reads the current width in pixels from the context's resource display metrics.
 */
package com.seltatra.commons.utils;

import android.content.Context;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** The width of the screen, in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
