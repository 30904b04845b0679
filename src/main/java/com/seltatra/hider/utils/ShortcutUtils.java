/*
 * Builds launcher shortcuts for modules and reads back what they carry. Each shortcut's intent
 * targets one fixed class name under the module's encoded package. The intent carries the loader
 * id, the module's rank and its url as extras. getRank and getLoaderId read back the first two,
 * and ActivityModule.fromShortcut reads the url. The icon is turned into a bitmap because the
 * shortcut stores a Bitmap, not a Drawable.
 */
package com.seltatra.hider.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.launcher3.ShortcutInfo;
import com.seltatra.hider.module.commons.UrlModule;
import com.seltatra.hider.modules.config.model.DynamicModuleInfo;

/** Module shortcuts: the loader id, rank and url travel as extras of the shortcut's intent. */
public final class ShortcutUtils {

    public static final String EXTRA_URL = "hider.url";
    private static final String EXTRA_LOADER_ID = "hider.loader_id";
    private static final String EXTRA_RANK = "hider.rank";
    /**
     * Every module shortcut uses this class name, so only the package part tells modules apart.
     */
    private static final String MODULE_CLASS = "com.seltatra.hider.Module";

    private ShortcutUtils() {
    }

    /** A shortcut of the module, made by the given loader, under the module's encoded package. */
    public static ShortcutInfo createShortcut(Context context, UrlModule module, String loaderId) {
        ShortcutInfo info = new ShortcutInfo();
        info.title = module.getName();
        info.iconBitmap = toBitmap(module.getIcon());
        info.intent = new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName(PackageEncoder.toPackageKey(module.getModuleId()), MODULE_CLASS))
                .putExtra(EXTRA_LOADER_ID, loaderId)
                .putExtra(EXTRA_RANK, module.getRank())
                .putExtra(EXTRA_URL, module.getUrl());
        return info;
    }

    /** A shortcut of the info's module. */
    public static ShortcutInfo createShortcutFromInfo(Context context, DynamicModuleInfo info, String loaderId) {
        return createShortcut(context, info.getModule(), loaderId);
    }

    public static int getRank(ShortcutInfo info) {
        // A shortcut without the extra reads as rank 0, the same as UrlModule's default.
        return info.intent.getIntExtra(EXTRA_RANK, 0);
    }

    public static String getLoaderId(ShortcutInfo info) {
        // Gives null for a shortcut that has no loader id extra.
        return info.intent.getStringExtra(EXTRA_LOADER_ID);
    }

    private static Bitmap toBitmap(Drawable icon) {
        if (icon instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is reused as it is, not copied.
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Other drawables are drawn into a new ARGB_8888 bitmap at their intrinsic size. A
        // drawable with no intrinsic size reports -1, which Math.max turns into 1, giving a 1 by 1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }
}
