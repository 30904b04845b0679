/*
 * Gson target for an entry's location. The fields are public and unchecked, so any value in the
 * JSON is taken as it is.
 */
package com.seltatra.hider.modules.config.model;

/**
 * Where a module's shortcut goes: its container (ItemInfo.CONTAINER_DESKTOP or CONTAINER_HOTSEAT)
 * and, on the desktop, with primary FIX, the screen; with fallback DESKTOP a full screen lets the
 * shortcut go to another one.
 */
public class ModuleLocation {
    public long container;
    public long screen;
    public LocationStrategy primary;
    public LocationStrategy fallback;
}
