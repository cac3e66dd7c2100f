/*
 * A foreground service that keeps video playing in the background by following the player held in
 * the shared BackgroundVideoPlayback state. Each start command promotes the service to foreground
 * and registers it as the active service. It then attaches the listener to the current player
 * through syncPlayer, handles STOP and TOGGLE actions, and keeps one PlaybackCommandTask coroutine
 * running. syncPlayer either stops the service, when the shared state no longer needs it, or
 * offers a signal to commandChannel. The released flag makes the stop, release and sync paths do
 * nothing once the service has stopped; onDestroy detaches the listener, closes the channel and
 * cancels the IO scope.
 */
package com.community.newroom.ui.component;

import AB.BackgroundVideoPlayback;
import AB.ComponentLazyInit;
import AB.CoroutineHelpers;
import AB.LazyFactory;
import AB.LazyValue;
import AB.PlaybackCommandTask;
import AB.PlayerSyncListener;
import AB.RouteChannel;
import AB.UnitValue;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.IBinder;

import androidx.media3.common.BasePlayer;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.ExoPlayerImpl;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class VideoBackgroundPlaybackService extends Service {
    public static final int stable = 0;
    /**
     * This is the player the listener is currently attached to. syncPlayer compares it with the
     * shared player to detect a swap.
     */
    public ExoPlayer player;
    public Job playbackJob;
    public final CoroutineScope scope;
    /**
     * Holds the id of the latest start request; stopSelfResult stops the service only if no newer
     * start has arrived since.
     */
    public int startId;
    /**
     * Set once the service stops or is destroyed, and cleared again by each onStartCommand.
     */
    public boolean released;
    /**
     * Used for startForeground; while it is null, the lazily built default notification is used
     * instead.
     */
    public Notification notification;
    /**
     * syncPlayer sends a Unit signal here each time the player should keep running.
     */
    public final RouteChannel commandChannel = CoroutineHelpers.createChannel(-1, 6, null);
    public final LazyValue defaultNotification = LazyFactory.of(new ComponentLazyInit(23, this));
    public final PlayerSyncListener playerListener = new PlayerSyncListener(1, this);
    public MediaSession mediaSession = null;

    public VideoBackgroundPlaybackService() {
        // A new parent Job on the IO dispatcher, so cancelling the scope in onDestroy ends every
        // coroutine the service launched.
        Job job = JobKt.Job(null);
        this.scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getIO()));
    }

    public final void stopIfIdle() {
        // stopSelfResult returns false when a newer start id exists. In that case the service
        // stays alive and released stays false.
        if (!this.released && stopSelfResult(this.startId)) {
            this.released = true;
            // The shared pointer is cleared only if it still refers to this instance, so a newer
            // service is not unregistered.
            if (BackgroundVideoPlayback.activeService == this) {
                BackgroundVideoPlayback.activeService = null;
            }
            stopForeground(STOP_FOREGROUND_REMOVE);
        }
    }

    public final void releasePlayback() {
        if (!this.released) {
            // These flags are cleared before the player is paused, so the shared state already
            // shows that background playback is no longer wanted.
            BackgroundVideoPlayback.backgroundEnabled = false;
            BackgroundVideoPlayback.resumeOnReturn = false;
            ExoPlayer exoPlayer = BackgroundVideoPlayback.player;
            if (exoPlayer != null) {
                ((ExoPlayerImpl) exoPlayer).A0(0);
            }
            ExoPlayer exoPlayer2 = BackgroundVideoPlayback.player;
            if (exoPlayer2 != null) {
                ((BasePlayer) exoPlayer2).pause();
            }
            BackgroundVideoPlayback.onPlaybackStopped();
        }
    }

    public final void syncPlayer() {
        if (!this.released) {
            ExoPlayer previous = this.player;
            ExoPlayer current = BackgroundVideoPlayback.player;
            // On a player swap the listener moves from the old player to the new one, so at most
            // one player reports to this service.
            if (current != previous) {
                if (previous != null) {
                    ((ExoPlayerImpl) previous).removeListener(this.playerListener);
                }
                this.player = current;
                if (current != null) {
                    ((ExoPlayerImpl) current).listeners.add(this.playerListener);
                }
            }
            // When the shared state no longer needs the service, it stops instead of sending a
            // signal.
            if (!BackgroundVideoPlayback.shouldKeepRunning()) {
                stopIfIdle();
                return;
            }
            this.commandChannel.offer(UnitValue.INSTANCE);
        }
    }

    @Override
    public final void onDestroy() {
        // Set first so that any callback arriving during teardown sees the service as released.
        this.released = true;
        if (BackgroundVideoPlayback.activeService == this) {
            BackgroundVideoPlayback.activeService = null;
        }
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            ((ExoPlayerImpl) exoPlayer).removeListener(this.playerListener);
        }
        this.player = null;
        this.commandChannel.close(null);
        CoroutineScopeKt.cancel(this.scope, null);
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Each start resets released, so a service stopped earlier can run again after a new start
        // request.
        this.startId = startId;
        this.released = false;
        // startForeground must succeed before anything else runs. A SecurityException and an
        // IllegalStateException, which includes a foreground start that is not allowed, are both
        // handled the same way.
        try {
            Notification notification = this.notification;
            if (notification == null) {
                notification = (Notification) this.defaultNotification.getValue();
            }
            startForeground(7402, notification);
        } catch (SecurityException e) {
            // The service still registers itself and clears the pending flag so the shared state
            // learns that the start failed, then tries to stop.
            BackgroundVideoPlayback.activeService = this;
            BackgroundVideoPlayback.pendingServiceStart = false;
            BackgroundVideoPlayback.onServiceStartFailed();
            stopIfIdle();
            // The system does not restart the service after killing it.
            return START_NOT_STICKY;
        } catch (IllegalStateException e) {
            BackgroundVideoPlayback.activeService = this;
            BackgroundVideoPlayback.pendingServiceStart = false;
            BackgroundVideoPlayback.onServiceStartFailed();
            stopIfIdle();
            return START_NOT_STICKY;
        }
        BackgroundVideoPlayback.activeService = this;
        BackgroundVideoPlayback.pendingServiceStart = false;
        syncPlayer();
        // syncPlayer may already have stopped the service, in which case the action is skipped.
        if (this.released) {
            return START_NOT_STICKY;
        }
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "com.community.newroom.video.STOP":
                    releasePlayback();
                    break;
                case "com.community.newroom.video.TOGGLE":
                    ExoPlayerImpl exoPlayer = (ExoPlayerImpl) this.player;
                    if (exoPlayer != null) {
                        // TOGGLE flips playWhenReady, so a playing video pauses and a paused one
                        // resumes.
                        if (exoPlayer.getPlayWhenReady()) {
                            exoPlayer.pause();
                        } else {
                            exoPlayer.play();
                        }
                    }
                    break;
            }
        }
        // Checked again because handling STOP may have released the service, in which case no
        // coroutine is launched.
        if (this.released) {
            return START_NOT_STICKY;
        }
        Job job = this.playbackJob;
        // Only one playback coroutine runs at a time; a finished or cancelled job is replaced.
        if (job == null || !job.isActive()) {
            this.playbackJob = CoroutineHelpers.launch(this.scope, null, null, new PlaybackCommandTask(this, null), 3);
        }
        return START_NOT_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        // Removing the app's task from recents ends background playback.
        releasePlayback();
    }
}
