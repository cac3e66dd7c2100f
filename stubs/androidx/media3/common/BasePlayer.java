/*
 * Leaves play and pause abstract; media3's BasePlayer implements them through setPlayWhenReady.
 */
package androidx.media3.common;

/** Stand-in for media3's BasePlayer: the play/pause controls; the player is ExoPlayerImpl. */
public abstract class BasePlayer implements Player {

    public abstract void pause();

    public abstract void play();
}
