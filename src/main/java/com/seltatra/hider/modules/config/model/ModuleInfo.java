/*
 * Adds no state to DynamicModuleInfo; the separate type marks modules whose entries carry a
 * location.
 */
package com.seltatra.hider.modules.config.model;

import com.seltatra.hider.module.commons.UrlModule;

/** A loaded module whose config entry has a location (ModuleSync). */
public class ModuleInfo extends DynamicModuleInfo {

    public ModuleInfo(DynamicModuleConfig config, UrlModule module) {
        super(config, module);
    }
}
