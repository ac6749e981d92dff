// Stand-in for GSYVideoPlayer's ExoPlayer 2 manager: only a marker class that PlayerFactory is told to use; nothing decodes video here.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
