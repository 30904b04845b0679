/*
 * Checks how the hider launcher keeps its dynamic module shortcuts in step with the module list.
 * Tests start a launcher through Robolectric and read the static LauncherModel.sBgDataModel, which
 * a started launcher's model fills from the launcher database, finding shortcuts by the encoded
 * package key of a module id. Shortcuts written with addShortcut get no view, so the restart tests
 * write first and then start a second launcher, which reloads the database. The loader test skips
 * the launcher and gives DynamicModuleSync a Resources and Context that serve a hand-made JSON
 * list and exclusion array.
 */
package com.seltatra.hider.modules.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.ShortcutInfo;
import com.seltatra.gaia.LogTag;
import com.seltatra.gaia.client.ipc.ErrorReporter;
import com.seltatra.hider.HiderLauncher;
import com.seltatra.hider.module.commons.UrlModule;
import com.seltatra.hider.modules.ActivityModule;
import com.seltatra.hider.modules.config.model.DynamicModuleInfo;
import com.seltatra.hider.utils.PackageEncoder;
import com.seltatra.hider.utils.ShortcutUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DynamicModuleSyncTest {

    /**
     * Module ids of the games the launcher is expected to place by itself, each exactly once.
     */
    private static final String[] GAMES = {"game.puzzle2048", "game.sudoku", "game.snake"};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume, so the workspace is loaded and
     * bound when it returns.
     */
    private static HiderLauncher startLauncher() {
        return Robolectric.buildActivity(HiderLauncher.class).setup().get();
    }

    /**
     * Compares the component package of each item's intent with
     * PackageEncoder.toPackageKey(moduleId); items without an intent give null and never match,
     * and every match is cast to ShortcutInfo.
     */
    private static List<ShortcutInfo> shortcuts(String moduleId) {
        List<ShortcutInfo> found = new ArrayList<>();
        for (ItemInfo item : LauncherModel.sBgDataModel.itemsIdMap) {
            if (PackageEncoder.toPackageKey(moduleId).equals(item.getPackageNameInComponent())) {
                found.add((ShortcutInfo) item);
            }
        }
        return found;
    }

    private static ShortcutInfo addShortcut(HiderLauncher launcher, String moduleId, String title, String loaderId) {
        UrlModule module = new UrlModule(title, new ColorDrawable(0xff880000), "https://example.com/" + moduleId);
        module.setModuleId(moduleId);
        ShortcutInfo info = ShortcutUtils.createShortcut(launcher, module, loaderId);
        // Fixed spot: desktop screen 2, cell (3, 4), which is the last cell of the 4 by 5 grid.
        // This writes only the database and sBgDataModel and binds no view.
        launcher.getModelWriter().addOrMoveItemInDatabase(info, ItemInfo.CONTAINER_DESKTOP, 2, 3, 4);
        return info;
    }

    @Test
    public void launcherAddsOneShortcutPerGameInFreeCells() {
        HiderLauncher launcher = startLauncher();
        Set<String> cells = new HashSet<>();
        Set<String> places = new HashSet<>();
        for (String game : GAMES) {
            // get(0) runs before the size check, so a missing game fails here with
            // IndexOutOfBoundsException rather than on the count.
            ShortcutInfo shortcut = shortcuts(game).get(0);
            assertEquals(1, shortcuts(game).size());
            assertEquals(ModuleLoaderId.BUILD_IN_GAME.toString(), ShortcutUtils.getLoaderId(shortcut));
            assertNotNull(shortcut.iconBitmap);
            // Each bound view carries its ShortcutInfo as its tag, so findViewWithTag finds the
            // view drawn for this item; index 1 of its compound drawables is the top one, where
            // the icon goes.
            TextView view = launcher.getWorkspace().findViewWithTag(shortcut);
            assertEquals(shortcut.title, view.getText().toString());
            assertNotNull(view.getCompoundDrawables()[1]);
            // cells shows that no two games share a grid cell, and places shows that their views
            // were laid out at distinct pixel positions.
            assertTrue(cells.add(shortcut.screenId + ":" + shortcut.cellX + ":" + shortcut.cellY));
            assertTrue(places.add(shortcut.screenId + ":" + view.getLeft() + ":" + view.getTop()));
            assertEquals(game, ModuleRegistry.getInstance().getModule(game).getModuleId());
        }
        assertEquals("Sudoku", shortcuts("game.sudoku").get(0).title);
    }

    @Test
    public void restartDeletesUnlistedRefreshesChangedAndKeepsOtherLoaders() {
        HiderLauncher launcher = startLauncher();
        String loader = ModuleLoaderId.BUILD_IN_GAME.toString();
        // Uses the same loader as the built-in games but is not in their list, so the restart
        // should delete it.
        addShortcut(launcher, "game.gone", "Gone", loader);
        // Uses a foreign loader id, so the restart should leave this shortcut and its id alone.
        ShortcutInfo other = addShortcut(launcher, "game.other", "Other", "OTHER_LOADER");
        ShortcutInfo sudoku = shortcuts("game.sudoku").get(0);
        // The stale title reaches the database through updateItemInDatabase, so the restarted
        // launcher loads "Old title" and has to restore "Sudoku".
        sudoku.title = "Old title";
        launcher.getModelWriter().updateItemInDatabase(sudoku);

        HiderLauncher restarted = startLauncher();
        assertTrue(shortcuts("game.gone").isEmpty());
        assertEquals(1, shortcuts("game.other").size());
        assertEquals(other.id, shortcuts("game.other").get(0).id);
        assertEquals(1, shortcuts("game.sudoku").size());
        ShortcutInfo refreshed = shortcuts("game.sudoku").get(0);
        // The same id shows that the row was updated in place, not deleted and added again.
        assertEquals(sudoku.id, refreshed.id);
        assertEquals("Sudoku", refreshed.title);
        // Bound views in the hotseat and on every screen must add up to the model's item count, so
        // no item is left without a view and no deleted item keeps one.
        int views = restarted.getWorkspace().getHotseat().getChildCount();
        for (long screen : restarted.getWorkspace().getScreenOrder()) {
            views += restarted.getWorkspace().getScreenWithId(screen).getChildCount();
        }
        assertEquals(LauncherModel.sBgDataModel.itemsIdMap.size(), views);
    }

    @Test
    public void brokenEntriesAreReportedExcludedOnesDroppedOthersLoad() {
        // The four entries share one name and icon name unless they are broken on purpose:
        // game.noicon names an icon that is not found, game.noclass a class that does not exist,
        // and game.excluded a class listed in the exclusion array below.
        String json = "{\"modules\": ["
                + "{\"moduleId\": \"game.ok\", \"moduleClass\": \"com.seltatra.hider.module.commons.UrlModule\", \"name\": \"game_snake\", \"icon\": \"ic_game_snake\", \"url\": \"https://example.com\"},"
                + "{\"moduleId\": \"game.noicon\", \"moduleClass\": \"com.seltatra.hider.module.commons.UrlModule\", \"name\": \"game_snake\", \"icon\": \"no_such_icon\", \"url\": \"u\"},"
                + "{\"moduleId\": \"game.noclass\", \"moduleClass\": \"com.example.NoSuchModule\", \"name\": \"game_snake\", \"icon\": \"ic_game_snake\", \"url\": \"u\"},"
                + "{\"moduleId\": \"game.excluded\", \"moduleClass\": \"com.example.ExcludedModule\", \"name\": \"game_snake\", \"icon\": \"ic_game_snake\", \"url\": \"u\"}]}";
        Resources base = app.getResources();
        // Both overrides ignore the resource id, so any raw resource opens as the JSON and any
        // string array is the one excluded class.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(json.getBytes());
            }

            @Override
            public String[] getStringArray(int id) {
                return new String[]{"com.example.ExcludedModule"};
            }
        };
        // DynamicModuleSync reads its resources through this context, so it sees the overrides
        // instead of the app's own.
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };

        List<DynamicModuleInfo> modules = new DynamicModuleSync().loadModules(context);
        assertEquals(1, modules.size());
        assertEquals("game.ok", modules.get(0).getModule().getModuleId());
        // Reports are expected in list order, one for each broken entry; the excluded entry is
        // dropped without a report.
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag(LogTag.of(ErrorReporter.class));
        assertEquals(2, reports.size());
        assertTrue(reports.get(0).msg.contains("MODULE_INIT_ERROR") && reports.get(0).msg.contains("game.noicon"));
        assertTrue(reports.get(1).msg.contains("game.noclass"));
    }

    @Test
    public void encodedActivityModuleShortcutIsRegistered() {
        HiderLauncher launcher = startLauncher();
        // The two ids differ only in their prefix; after the restart only the activity one is
        // expected to come back as an ActivityModule, named after its shortcut title.
        addShortcut(launcher, "activity.settings", "Settings", "SOME_LOADER");
        addShortcut(launcher, "plain.settings", "Plain", "SOME_LOADER");
        startLauncher();
        assertTrue(ModuleRegistry.getInstance().getModule("activity.settings") instanceof ActivityModule);
        assertEquals("Settings", ModuleRegistry.getInstance().getModule("activity.settings").getName());
        assertFalse(ModuleRegistry.getInstance().getModule("plain.settings") instanceof ActivityModule);
    }
}
