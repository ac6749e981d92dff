// Stand-in for GSYVideoPlayer's GSYVideoManager: tracks the one player that was last started and pauses, resumes, releases or un-fullscreens it.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public final class GSYVideoManager {
    private static StandardGSYVideoPlayer current;

    private GSYVideoManager() {
    }

    public static void setCurrent(StandardGSYVideoPlayer player) {
        if (current != null && current != player) {
            current.release();
        }
        current = player;
    }

    public static void onPause() {
        if (current != null) {
            current.onVideoPause();
        }
    }

    public static void onResume() {
        if (current != null) {
            current.onVideoResume();
        }
    }

    public static void releaseAllVideos() {
        if (current != null) {
            StandardGSYVideoPlayer player = current;
            current = null;
            player.release();
        }
    }

    // Returns true if a fullscreen player was brought back to its place.
    public static boolean backFromWindowFull(Context context) {
        if (current != null && current.isIfCurrentIsFullscreen()) {
            current.onBackFullscreen();
            return true;
        }
        return false;
    }
}
