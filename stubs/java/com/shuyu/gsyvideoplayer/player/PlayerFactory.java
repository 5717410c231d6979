// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves: remembers the
// chosen engine class; the stand-in player always plays through android.widget.VideoView.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<?> playManager;

    public static void setPlayManager(Class<?> manager) {
        playManager = manager;
    }

    public static Class<?> getPlayManager() {
        return playManager;
    }
}
