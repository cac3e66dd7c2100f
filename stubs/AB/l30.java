package AB;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the media3 player (PLAN 4): keeps whether it plays and tells its listeners each time
 * it is played or paused. No media is decoded.
 */
public class l30 extends fm {
    public final Listeners m = new Listeners();
    public boolean playing;
    /** The last value given to A0; no line shows what it means, so it is only kept. */
    public int a0Value;

    /** Told of the player's events. */
    public interface Listener {
        void onEvents(l30 player);
    }

    public static final class Listeners extends CopyOnWriteArraySet<Listener> {
        public void a(Listener listener) {
            add(listener);
        }
    }

    /** Whether it plays. */
    public boolean a0() {
        return playing;
    }

    @Override
    public void u() {
        setPlaying(false);
    }

    @Override
    public void v() {
        setPlaying(true);
    }

    public void n0(Listener listener) {
        m.remove(listener);
    }

    public void A0(int value) {
        a0Value = value;
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        for (Listener listener : m) {
            listener.onEvents(this);
        }
    }
}
