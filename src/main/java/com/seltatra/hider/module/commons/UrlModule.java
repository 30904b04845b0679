/*
 * Holds a module's display name, icon and url, which are fixed at construction, plus a module id
 * that is set afterwards. ModuleRegistry keys on the id, and PackageEncoder turns it into the
 * package name of the module's shortcut, so the id must be set before either of them is used.
 */
package com.seltatra.hider.module.commons;

import android.graphics.drawable.Drawable;

/** A module that opens a url: a web page, or an activity as an intent: url. */
public class UrlModule {

    private final String name;
    private final Drawable icon;
    private final String url;
    private String moduleId;

    public UrlModule(String name, Drawable icon, String url) {
        this.name = name;
        this.icon = icon;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    /** Travels on the module's shortcut; a module class raises it when its shortcut must be refreshed. */
    public int getRank() {
        return 0;
    }
}
