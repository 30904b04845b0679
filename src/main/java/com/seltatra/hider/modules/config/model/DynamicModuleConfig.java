/*
 * Gson target for one module entry. Each field is read by its name from the JSON, and a field is
 * null when its key is absent.
 */
package com.seltatra.hider.modules.config.model;

/**
 * One module of a raw config: its id, the UrlModule class to build, the names of its string and
 * drawable resources, its url and, for a loader that places it (ModuleSync), its location.
 */
public class DynamicModuleConfig {

    public String moduleClass;
    private String moduleId;
    private String name;
    /**
     * name and icon are resource names, not ids; the loader resolves name as a string and icon as
     * a drawable in the app's package.
     */
    private String icon;
    private String url;
    private ModuleLocation location;

    public String getModuleId() {
        return moduleId;
    }

    public String getModuleClass() {
        return moduleClass;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public ModuleLocation getLocation() {
        return location;
    }
}
