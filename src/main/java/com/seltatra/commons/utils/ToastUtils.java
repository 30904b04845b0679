/*
 * Shows a toast with the given text and duration, which is Toast.LENGTH_SHORT or
 * Toast.LENGTH_LONG.
 */
package com.seltatra.commons.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
