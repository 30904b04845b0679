package com.seltatra.gaia.server.am;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's guest-process task manager: each guest process that registered itself
 * (GuestProcessTaskManagerProvider.initProcess), by process name, with its pid.
 */
public class GaiaActivityManagerService {

    private static final GaiaActivityManagerService INSTANCE = new GaiaActivityManagerService();

    private final Map<String, Integer> processes = new LinkedHashMap<>();

    public static GaiaActivityManagerService get() {
        return INSTANCE;
    }

    public synchronized void initProcess(String processName, int pid) {
        processes.put(processName, pid);
    }

    public synchronized Map<String, Integer> getProcesses() {
        return new LinkedHashMap<>(processes);
    }
}
