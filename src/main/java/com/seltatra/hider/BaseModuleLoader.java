/*
 * Runs a fixed three-step sequence on a launcher: it registers activity modules, loads modules
 * from a context, then applies them. Subclasses supply the load and apply steps, and T is whatever
 * the load step hands to the apply step.
 */
package com.seltatra.hider;

import android.content.Context;

import com.android.launcher3.Launcher;

/**
 * A loader of modules onto a launcher's workspace: it registers the activity modules that the
 * workspace holds, loads its modules, then applies them to the workspace.
 */
public abstract class BaseModuleLoader<T> {

    /** Runs the loader; the launcher's workspace must be bound. */
    public void load(Launcher launcher) {
        registerActivityModules(launcher);
        applyModules(loadModules(launcher), launcher);
    }

    protected void registerActivityModules(Launcher launcher) {
    }

    protected abstract T loadModules(Context context);

    protected abstract void applyModules(T modules, Launcher launcher);
}
