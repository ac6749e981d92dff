// Stand-in for the Pgyer SDK's crash reporter: there is no Pgyer server to report to, so registering installs nothing.
package com.pgyersdk.crash;

public final class PgyCrashManager {
    private PgyCrashManager() {
    }

    public static void register() {
    }
}
