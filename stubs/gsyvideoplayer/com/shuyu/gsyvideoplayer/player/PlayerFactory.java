// Stand-in for GSYVideoPlayer's PlayerFactory: the stand-in player has no decoder, so the chosen player manager is not used.
package com.shuyu.gsyvideoplayer.player;

public final class PlayerFactory {
    private PlayerFactory() {
    }

    public static void setPlayManager(Class<?> playManager) {
    }
}
