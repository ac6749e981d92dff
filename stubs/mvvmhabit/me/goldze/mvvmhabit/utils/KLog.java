// Stand-in for MVVMHabit's KLog: android.util.Log behind an on/off switch.
package me.goldze.mvvmhabit.utils;

import android.util.Log;

public final class KLog {
    private static final String TAG = "KLog";
    private static boolean showLog = true;

    private KLog() {
    }

    public static void init(boolean isShowLog) {
        showLog = isShowLog;
    }

    public static void e(String msg, Throwable tr) {
        if (showLog) {
            Log.e(TAG, msg, tr);
        }
    }
}
