package com.seltatra.hider.modules.config.model;

/**
 * One module of a raw config: its id, the UrlModule class to build, the names of its string and
 * drawable resources, and its url.
 */
public class DynamicModuleConfig {

    public String moduleClass;
    private String moduleId;
    private String name;
    private String icon;
    private String url;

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
}
