/*
 * The two places a module's shortcut may go on the desktop.
 */
package com.seltatra.hider.modules.config.model;

public enum LocationStrategy {
    /** On the location's screen. */
    FIX,
    /** On any desktop screen. */
    DESKTOP,
}
