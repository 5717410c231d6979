// Stand-in for GSYVideoPlayer's ExoPlayer engine (tv.danmaku.ijk.media.exo2), which no registry
// serves: a video player is a renderer, so this only names the engine that PlayerFactory is given;
// StandardGSYVideoPlayer plays through android.widget.VideoView.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
