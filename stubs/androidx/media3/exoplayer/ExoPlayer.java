package androidx.media3.exoplayer;

/**
 * Stand-in for media3's ExoPlayer: the player type the playback code holds. The player itself is
 * {@link ExoPlayerImpl}; this type has no members of its own.
 */
public interface ExoPlayer {
}
