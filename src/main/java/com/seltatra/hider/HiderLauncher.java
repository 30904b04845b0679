/*
 * Whenever onWorkspaceBound is called, runs the dynamic loader and then the located loader, in
 * that order, each on this launcher.
 */
package com.seltatra.hider;

import com.android.launcher3.Launcher;
import com.seltatra.hider.modules.config.DynamicModuleSync;
import com.seltatra.hider.modules.config.LocatedModuleSync;

/** The hider's launcher: once the workspace is bound, it runs the module loaders on it. */
public class HiderLauncher extends Launcher {

    @Override
    protected void onWorkspaceBound() {
        new DynamicModuleSync().load(this);
        new LocatedModuleSync().load(this);
    }
}
