/*
 * Process-wide background playback state lives in plain static fields, one set per process,
 * changed only by direct assignment from any caller.
 */
package AB;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;

import com.community.newroom.ui.component.VideoBackgroundPlaybackService;

/** Background video playback: the player that goes on without the UI, and the service that keeps it going. */
public final class BackgroundVideoPlayback {
    public static Context appContext;
    /**
     * Static, so it holds at most one service at a time for the whole process.
     */
    public static VideoBackgroundPlaybackService activeService;
    public static boolean backgroundEnabled;
    public static boolean resumeOnReturn;
    /**
     * While null, shouldKeepRunning returns false whatever backgroundEnabled holds.
     */
    public static ExoPlayer player;
    public static boolean pendingServiceStart;

    private BackgroundVideoPlayback() {
    }

    /** Playback goes on in the background while it is enabled and there is a player. */
    public static boolean shouldKeepRunning() {
        return backgroundEnabled && player != null;
    }

    /** Called once the service stopped playback; no line shows more. */
    public static void onPlaybackStopped() {
    }

    /** Called when the service could not go to the foreground; no line shows more. */
    public static void onServiceStartFailed() {
    }
}
