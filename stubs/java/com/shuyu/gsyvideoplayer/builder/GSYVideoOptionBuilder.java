// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves: collects the
// options and applies the ones the stand-in player has (url, title, cover, lock button).
package com.shuyu.gsyvideoplayer.builder;

import android.view.View;

import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoOptionBuilder {
    private View thumbImageView;
    private String url;
    private String videoTitle = "";
    private boolean cacheWithPlay;
    private boolean needLockFull;
    private LockClickListener lockClickListener;

    public GSYVideoOptionBuilder setThumbImageView(View view) { thumbImageView = view; return this; }
    /**
     * setIsTouchWiget, setRotateViewAuto, setLockLand, setSeekRatio and setNeedOrientationUtils
     * drop their values here, while GSYVideoPlayer's builder hands each to the player in build.
     */
    public GSYVideoOptionBuilder setIsTouchWiget(boolean touch) { return this; }
    public GSYVideoOptionBuilder setRotateViewAuto(boolean auto) { return this; }
    public GSYVideoOptionBuilder setLockLand(boolean lockLand) { return this; }
    public GSYVideoOptionBuilder setNeedLockFull(boolean need) { needLockFull = need; return this; }
    public GSYVideoOptionBuilder setSeekRatio(float ratio) { return this; }
    public GSYVideoOptionBuilder setUrl(String url) { this.url = url; return this; }
    public GSYVideoOptionBuilder setCacheWithPlay(boolean cache) { cacheWithPlay = cache; return this; }
    public GSYVideoOptionBuilder setVideoTitle(String title) { videoTitle = title; return this; }
    public GSYVideoOptionBuilder setNeedOrientationUtils(boolean need) { return this; }
    public GSYVideoOptionBuilder setLockClickListener(LockClickListener listener) { lockClickListener = listener; return this; }

    public void build(StandardGSYVideoPlayer player) {
        if (url != null) {
            player.setUp(url, cacheWithPlay, videoTitle);
        }
        if (thumbImageView != null) {
            player.setThumbImageView(thumbImageView);
        }
        player.setLock(needLockFull, lockClickListener);
    }
}
