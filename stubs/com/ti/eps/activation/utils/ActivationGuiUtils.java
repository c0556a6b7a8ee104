/*
 * Stand-in for the activation service's GUI helpers (the activation service cannot be had
 * here).
 */
package com.ti.eps.activation.utils;

import java.io.File;

public final class ActivationGuiUtils {

    private static volatile boolean activatingProcess = false;

    private ActivationGuiUtils() {
    }

    public static boolean isMac() {
        String os = System.getProperty("os.name");
        return os != null && os.startsWith("Mac OS");
    }

    /**
     * The first folder of a path list such as java.library.path, or null for none.
     */
    public static String resolveMacPath(String path) {
        if (path == null) {
            return null;
        }
        return path.split(File.pathSeparator, -1)[0];
    }

    /**
     * True only while an activation wizard runs.
     */
    public static boolean isActivatingProcess() {
        return activatingProcess;
    }

    public static void setActivatingProcess(boolean activating) {
        activatingProcess = activating;
    }

    public static String getAppTitle() {
        return "Software Activation";
    }
}
