/*
 * Stand-in for Launcher3, the launcher program that hosts the hider. Not the real launcher: only
 * the members the hider calls, enough for its loaders to run.
 */
package com.android.launcher3;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Writes the workspace's shortcuts to the launcher's database and keeps sBgDataModel in step. */
public class ModelWriter extends SQLiteOpenHelper {

    private static final String TABLE = "favorites";

    ModelWriter(Context context) {
        super(context, "launcher.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Unlike Launcher3's favorites table, this one has no itemType, spanX or spanY columns, so
        // every row reloads as a 1 by 1 ShortcutInfo.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " intent TEXT, container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER, icon BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Places the item; a new one (id -1) gets its id and joins sBgDataModel. */
    public void addOrMoveItemInDatabase(ItemInfo item, long container, long screenId, int cellX, int cellY) {
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        if (item.id < 0) {
            // The insert runs at once on the calling thread, and its row id becomes the item id;
            // Launcher3 allocates the id first and queues the write on its model thread.
            item.id = getWritableDatabase().insert(TABLE, null, values((ShortcutInfo) item));
            synchronized (LauncherModel.sBgDataModel) {
                LauncherModel.sBgDataModel.itemsIdMap.put(item.id, item);
            }
        } else {
            updateItemInDatabase(item);
        }
    }

    public void updateItemInDatabase(ItemInfo item) {
        getWritableDatabase().update(TABLE, values((ShortcutInfo) item), "_id = ?", new String[]{String.valueOf(item.id)});
    }

    public void deleteItemsFromDatabase(Collection<? extends ItemInfo> items) {
        for (ItemInfo item : items) {
            getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(item.id)});
            synchronized (LauncherModel.sBgDataModel) {
                LauncherModel.sBgDataModel.itemsIdMap.remove(item.id);
            }
        }
    }

    List<ShortcutInfo> loadAll() {
        List<ShortcutInfo> items = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id")) {
            while (c.moveToNext()) {
                ShortcutInfo info = new ShortcutInfo();
                info.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                info.title = c.getString(c.getColumnIndexOrThrow("title"));
                info.intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow("intent")), 0);
                info.container = c.getLong(c.getColumnIndexOrThrow("container"));
                info.screenId = c.getLong(c.getColumnIndexOrThrow("screen"));
                info.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
                info.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
                byte[] icon = c.getBlob(c.getColumnIndexOrThrow("icon"));
                info.iconBitmap = icon != null ? BitmapFactory.decodeByteArray(icon, 0, icon.length) : null;
                items.add(info);
            }
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return items;
    }

    private static ContentValues values(ShortcutInfo info) {
        ContentValues values = new ContentValues();
        values.put("title", info.title != null ? info.title.toString() : null);
        values.put("intent", info.intent != null ? info.intent.toUri(0) : null);
        values.put("container", info.container);
        values.put("screen", info.screenId);
        values.put("cellX", info.cellX);
        values.put("cellY", info.cellY);
        if (info.iconBitmap != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            info.iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            values.put("icon", png.toByteArray());
        }
        return values;
    }
}
