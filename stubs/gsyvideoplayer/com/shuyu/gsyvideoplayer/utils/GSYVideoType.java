// Stand-in for GSYVideoPlayer's GSYVideoType: remembers the chosen render type (the stand-in player renders no video).
package com.shuyu.gsyvideoplayer.utils;

public final class GSYVideoType {
    private static int renderType;

    private GSYVideoType() {
    }

    public static void setRenderType(int type) {
        renderType = type;
    }

    public static int getRenderType() {
        return renderType;
    }
}
