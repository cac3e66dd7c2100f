/*
 * Connects a media3 Player to the playback service: every player event leads to the same full
 * sync.
 */
package AB;

import androidx.media3.common.Player;

import com.community.newroom.ui.component.VideoBackgroundPlaybackService;

/** The playback service's player listener: each event of the player syncs the service with it. */
public final class PlayerSyncListener implements Player.Listener {
    public final int index;
    public final VideoBackgroundPlaybackService service;

    public PlayerSyncListener(int index, VideoBackgroundPlaybackService service) {
        this.index = index;
        this.service = service;
    }

    /**
     * Does not check which events fired; every callback calls syncPlayer once on the stored
     * service.
     */
    @Override
    public void onEvents(Player player) {
        service.syncPlayer();
    }
}
