/*
 * onEvents here takes only the player; media3's also takes Events and has a default body.
 */
package androidx.media3.common;

/** Stand-in for media3's Player: its Listener is told of the player's events. */
public interface Player {

    interface Listener {
        void onEvents(Player player);
    }
}
