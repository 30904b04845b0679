/*
 * Keeps the registered processes by name with their pids, in registration order, and prunes the
 * ones the system no longer lists as running. Every access to the map holds this object's lock.
 */
package com.seltatra.gaia.server.am;

import android.app.ActivityManager;
import android.content.Context;

import com.seltatra.gaia.client.GaiaClient;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
        // A process that registers again under the same name gets its new pid but keeps its place
        // in the order.
        processes.put(processName, pid);
    }

    public synchronized Map<String, Integer> getProcesses() {
        // Returns a copy so callers can iterate over it without holding the lock.
        return new LinkedHashMap<>(processes);
    }

    /** Drops the records of processes that no longer run. */
    public void onPeriodicCheck() {
        ActivityManager am = (ActivityManager) GaiaClient.get().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Queried outside the lock, so the system call does not hold up registrations.
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        Set<Integer> pids = new HashSet<>();
        if (running != null) {
            for (ActivityManager.RunningAppProcessInfo info : running) {
                pids.add(info.pid);
            }
        }
        synchronized (this) {
            // Removing through values() drops every name whose pid is not in the running set.
            // Example: with {a=101, b=102} and only 101 running, b goes. A null answer leaves the
            // set empty, which drops every record.
            processes.values().retainAll(pids);
        }
    }
}
