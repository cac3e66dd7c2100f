package AB;

import com.community.newroom.ui.component.VideoBackgroundPlaybackService;

/** The playback service's player listener: each event of the player syncs the service with it. */
public final class Kq1 implements l30.Listener {
    public final int index;
    public final VideoBackgroundPlaybackService service;

    public Kq1(int index, VideoBackgroundPlaybackService service) {
        this.index = index;
        this.service = service;
    }

    @Override
    public void onEvents(l30 player) {
        service.syncPlayer();
    }
}
