/*
 * Two loader ids, which are used as strings through their names.
 */
package com.seltatra.hider.modules.config;

/** Which loader made a shortcut; stored on it, so a name must not change. */
public enum ModuleLoaderId {
    BUILD_IN_GAME,
    LOCATED,
}
