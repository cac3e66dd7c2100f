package androidx.media3.exoplayer;

/**
 * Stand-in for media3's ExoPlayer (PLAN 4): the player type the playback code holds. The player
 * itself is {@link AB.l30}; this type has no members of its own.
 */
public interface ExoPlayer {
}
