/*
 * Gson target for a whole raw config. modules is null when the JSON has no "modules" key.
 */
package com.seltatra.hider.modules.config.model;

/** A raw module config: {"modules": [ ... ]}. */
public class DynamicConfigList {

    private DynamicModuleConfig[] modules;

    public DynamicModuleConfig[] getModules() {
        return modules;
    }
}
