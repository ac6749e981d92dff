// Stand-in for lib_zxing's ZXingLibrary: the real one measures the display for the camera preview, which the stand-in scanner does not have.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public final class ZXingLibrary {
    private ZXingLibrary() {
    }

    public static void initDisplayOpinion(Context context) {
    }
}
