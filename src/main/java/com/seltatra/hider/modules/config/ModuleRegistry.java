/*
 * Keeps one process-wide map from module id to module, backed by a ConcurrentHashMap so threads
 * can register and look up modules without a lock.
 */
package com.seltatra.hider.modules.config;

import com.seltatra.hider.module.commons.UrlModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The modules known to this process, by module id. */
public class ModuleRegistry {

    private static final ModuleRegistry INSTANCE = new ModuleRegistry();

    private final Map<String, UrlModule> modules = new ConcurrentHashMap<>();

    public static ModuleRegistry getInstance() {
        return INSTANCE;
    }

    public void register(UrlModule module) {
        // A second module with the same id replaces the first. A null id throws, because
        // ConcurrentHashMap rejects null keys.
        modules.put(module.getModuleId(), module);
    }

    public UrlModule getModule(String moduleId) {
        return modules.get(moduleId);
    }
}
