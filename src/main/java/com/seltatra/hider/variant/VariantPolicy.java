/*
 * Checks a module class name against a string-array resource, so that each build variant can list
 * the module classes it leaves out.
 */
package com.seltatra.hider.variant;

import android.content.Context;

import com.seltatra.dw.R;

import java.util.Arrays;

/** What this build variant leaves out: the module classes that R.array.variant_excluded_modules lists. */
public final class VariantPolicy {

    private VariantPolicy() {
    }

    public static boolean isModuleExcluded(Context context, String moduleClass) {
        // The match is exact on the full class name, and the array is read again on every call.
        return Arrays.asList(context.getResources().getStringArray(R.array.variant_excluded_modules)).contains(moduleClass);
    }
}
