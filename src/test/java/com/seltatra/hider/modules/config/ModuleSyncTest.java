/*
 * Checks LocatedModuleSync, which places module shortcuts by a location config made of a
 * container, a screen, a primary rule and a fallback. Each test gets a fresh HiderLauncher, which
 * shows where the app's own listed modules land. The other tests build ModuleInfo entries from
 * JSON and pass them to applyModules on that launcher. Results are read from the static
 * LauncherModel.sBgDataModel by module id and from the workspace's views, so both the model and
 * the bound views are checked.
 */
package com.seltatra.hider.modules.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.ShortcutInfo;
import com.google.gson.Gson;
import com.seltatra.hider.HiderLauncher;
import com.seltatra.hider.module.commons.UrlModule;
import com.seltatra.hider.modules.config.model.DynamicModuleConfig;
import com.seltatra.hider.modules.config.model.ModuleInfo;
import com.seltatra.hider.utils.PackageEncoder;
import com.seltatra.hider.utils.ShortcutUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ModuleSyncTest {

    /**
     * Location prefix left open at the fallback: desktop container -100, screen 1, primary FIX.
     * Adding "\"DESKTOP\"}" closes it as {..., "screen": 1, "fallback": "DESKTOP"}.
     */
    private static final String PINNED_TO_1 = "{\"container\": -100, \"primary\": \"FIX\", \"screen\": 1, \"fallback\": ";
    private HiderLauncher launcher;

    @Before
    public void setUp() {
        launcher = Robolectric.buildActivity(HiderLauncher.class).setup().get();
    }

    /**
     * Returns the first item whose intent component package is the encoded module id, or null when
     * the model holds none.
     */
    private static ShortcutInfo shortcut(String moduleId) {
        for (ItemInfo item : LauncherModel.sBgDataModel.itemsIdMap) {
            if (PackageEncoder.toPackageKey(moduleId).equals(item.getPackageNameInComponent())) {
                return (ShortcutInfo) item;
            }
        }
        return null;
    }

    private static ModuleInfo module(String moduleId, String title, String location) {
        // location is spliced in as raw JSON, so callers pass object text such as PINNED_TO_1 plus
        // its closing fallback.
        DynamicModuleConfig config = new Gson().fromJson(
                "{\"moduleId\": \"" + moduleId + "\", \"location\": " + location + "}", DynamicModuleConfig.class);
        UrlModule module = new UrlModule(title, new ColorDrawable(0xff004488), "https://example.com/" + moduleId);
        module.setModuleId(moduleId);
        return new ModuleInfo(config, module);
    }

    @Test
    public void launcherPlacesEachModuleByItsLocation() {
        ShortcutInfo search = shortcut("web.search");
        assertEquals(ItemInfo.CONTAINER_DESKTOP, search.container);
        assertEquals(1, search.screenId);
        // web.search and web.maps are expected to come from the launcher's own module list, placed
        // by the LOCATED loader.
        assertEquals(ModuleLoaderId.LOCATED.toString(), ShortcutUtils.getLoaderId(search));
        assertNotNull(launcher.getWorkspace().getScreenWithId(1).findViewWithTag(search));
        ShortcutInfo maps = shortcut("web.maps");
        assertEquals(ItemInfo.CONTAINER_HOTSEAT, maps.container);
        assertNotNull(launcher.getWorkspace().getHotseat().findViewWithTag(maps));
    }

    @Test
    public void fullPinnedScreenFallsBackToOtherScreensOnlyForDesktopFallback() {
        CellLayout screen1 = launcher.getWorkspace().getScreenWithId(1);
        UrlModule filler = new UrlModule("Filler", new ColorDrawable(0xff888888), "https://example.com/filler");
        filler.setModuleId("test.filler");
        int[] cell = new int[2];
        // The loop ends only when findCellForSpan finds no free 1 by 1 cell, so each pass must
        // bind the filler view into the cell it found; a database write alone would leave the cell
        // free and the loop would never end. A 4 by 5 screen takes at most 20 passes.
        while (screen1.findCellForSpan(cell, 1, 1)) {
            ShortcutInfo info = ShortcutUtils.createShortcut(launcher, filler, "FILLER");
            launcher.getModelWriter().addOrMoveItemInDatabase(info, ItemInfo.CONTAINER_DESKTOP, 1, cell[0], cell[1]);
            launcher.getWorkspace().addInScreen(launcher.createShortcut(screen1, info), info);
        }

        // web.search stays listed, so its cell on screen 1 stays taken
        new LocatedModuleSync().applyModules(Arrays.asList(
                module("web.search", "Search", PINNED_TO_1 + "\"DESKTOP\"}"),
                module("test.desktop", "Desktop", PINNED_TO_1 + "\"DESKTOP\"}"),
                module("test.fixed", "Fixed", PINNED_TO_1 + "\"FIX\"}")), launcher);
        // test.desktop finds screen 1 full and falls back to another desktop screen; test.fixed
        // also has FIX as its fallback, so it gets no shortcut at all.
        assertNotEquals(1, shortcut("test.desktop").screenId);
        assertNull(shortcut("test.fixed"));
    }

    @Test
    public void reapplyDeletesGoneRefreshesChangedAndLeavesOtherLoaders() {
        ShortcutInfo search = shortcut("web.search");
        ShortcutInfo maps = shortcut("web.maps");
        ShortcutInfo game = shortcut("game.snake");

        // Only web.search stays listed, with a new title; web.maps drops out, while game.snake
        // belongs to another loader.
        new LocatedModuleSync().applyModules(Collections.singletonList(
                module("web.search", "Search 2", PINNED_TO_1 + "\"DESKTOP\"}")), launcher);
        assertNull(shortcut("web.maps"));
        assertNull(launcher.getWorkspace().findViewWithTag(maps));
        // The same id shows that the shortcut was refreshed in place, not recreated.
        assertEquals(search.id, shortcut("web.search").id);
        assertEquals("Search 2", shortcut("web.search").title);
        assertEquals(game, shortcut("game.snake"));
    }
}
