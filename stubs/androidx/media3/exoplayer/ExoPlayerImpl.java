/*
 * Notifies every listener at once on each play or pause, even when nothing changed; media3
 * notifies only on a change, through its looper.
 */
package androidx.media3.exoplayer;

import androidx.media3.common.BasePlayer;
import androidx.media3.common.Player;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the media3 player: keeps whether it plays and tells its listeners each time it is
 * played or paused. No media is decoded.
 */
public class ExoPlayerImpl extends BasePlayer implements ExoPlayer {
    public final Set<Player.Listener> listeners = new CopyOnWriteArraySet<>();
    public boolean playWhenReady;
    /** The last value given to A0; no line shows what it means, so it is only kept. */
    public int a0Value;

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void pause() {
        setPlayWhenReady(false);
    }

    @Override
    public void play() {
        setPlayWhenReady(true);
    }

    public void removeListener(Player.Listener listener) {
        listeners.remove(listener);
    }

    public void A0(int value) {
        a0Value = value;
    }

    private void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        for (Player.Listener listener : listeners) {
            listener.onEvents(this);
        }
    }
}
