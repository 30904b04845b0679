/*
 * Tells the main process apart from the app's other processes by comparing this process's name
 * with the package name.
 */
package com.seltatra.gaia.client;

/** Which of the app's processes this is; GaiaClient knows the process. */
public class ClientCore {

    public enum ProcessType {
        /** The process named after the package. */
        MAIN,
        /** Any other process of the app. */
        GUEST
    }

    private static final ClientCore INSTANCE = new ClientCore();

    public static ClientCore get() {
        return INSTANCE;
    }

    public ProcessType getProcessType() {
        GaiaClient client = GaiaClient.get();
        // Needs GaiaClient attached first. Example: a process named exactly after the package is
        // MAIN, and one whose name adds a colon and a suffix is GUEST.
        return client.getProcessName().equals(client.getContext().getPackageName()) ? ProcessType.MAIN : ProcessType.GUEST;
    }
}
