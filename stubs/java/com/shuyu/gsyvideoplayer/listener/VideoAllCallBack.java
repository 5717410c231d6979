// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves: the player's
// callbacks (the app only clears them).
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    void onPrepared(String url);

    void onAutoComplete(String url);
}
