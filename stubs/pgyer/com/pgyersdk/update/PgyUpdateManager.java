// Stand-in for the Pgyer SDK's PgyUpdateManager: there is no update server, so every check reports that no update is available.
package com.pgyersdk.update;

import android.util.Log;

public final class PgyUpdateManager {
    private PgyUpdateManager() {
    }

    public static void register(UpdateManagerListener listener) {
        // Calls back at once, inside register, where the Pgyer SDK answers only after its network
        // check.
        listener.onNoUpdateAvailable();
    }

    // Only reached from onUpdateAvailable, which this stand-in never reports.
    public static void downLoadApk(String url) {
        Log.w("PgyUpdateManager", "No update download without the Pgyer service: " + url);
    }
}
