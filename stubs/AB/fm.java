package AB;

import androidx.media3.exoplayer.ExoPlayer;

/** Stand-in for the player's play/pause controls (PLAN 4); the player is {@link l30}. */
public abstract class fm implements ExoPlayer {

    /** Pauses. */
    public abstract void u();

    /** Plays. */
    public abstract void v();
}
