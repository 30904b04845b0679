/*
 * Pairs a built module with its config entry, and derives the package name of the shortcut from
 * the config's module id.
 */
package com.seltatra.hider.modules.config.model;

import com.seltatra.hider.module.commons.UrlModule;
import com.seltatra.hider.utils.PackageEncoder;

/** A loaded module with the config entry it was built from. */
public class DynamicModuleInfo {

    private final DynamicModuleConfig config;
    private final UrlModule module;

    public DynamicModuleInfo(DynamicModuleConfig config, UrlModule module) {
        this.config = config;
        this.module = module;
    }

    public UrlModule getModule() {
        return module;
    }

    public DynamicModuleConfig getModuleConfig() {
        return config;
    }

    /**
     * Uses the config's id, not the module's. LocatedModuleSync sets both from the same entry, so
     * for its modules the two agree.
     */
    public String getEncodedPkg() {
        return PackageEncoder.toPackageKey(config.getModuleId());
    }
}
