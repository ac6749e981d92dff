// Stand-in for GSYVideoPlayer's GSYVideoType: the stand-in player renders no video, so the render type is not used.
package com.shuyu.gsyvideoplayer.utils;

public final class GSYVideoType {
    private GSYVideoType() {
    }

    public static void setRenderType(int type) {
    }
}
