package com.community.newroom.ui.component;

import AB.BackgroundVideoPlayback;
import AB.CoroutineHelpers;
import AB.Fd;
import AB.Kq1;
import AB.LazyFactory;
import AB.LazyValue;
import AB.RouteChannel;
import AB.UnitValue;
import AB.ZX1;
import AB.fm;
import AB.l30;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.IBinder;

import androidx.media3.exoplayer.ExoPlayer;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/**
 * Foreground service that keeps BackgroundVideoPlayback.player going without the UI and stops
 * itself once playback no longer needs it.
 */
public final class VideoBackgroundPlaybackService extends Service {
    public static final int stable = 0;
    public ExoPlayer player;
    public Job playbackJob;
    public final CoroutineScope scope;
    public int startId;
    public boolean released;
    public Notification notification;
    public final RouteChannel commandChannel = CoroutineHelpers.createChannel(-1, 6, null);
    public final LazyValue defaultNotification = LazyFactory.of(new Fd(23, this));
    public final Kq1 playerListener = new Kq1(1, this);
    public MediaSession mediaSession = null;

    public VideoBackgroundPlaybackService() {
        Job job = JobKt.Job(null);
        this.scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getIO()));
    }

    public final void stopIfIdle() {
        // stopSelfResult only succeeds for the most recent startId, so a newer start command keeps
        // the service alive. The released flag makes this run once.
        if (!this.released && stopSelfResult(this.startId)) {
            this.released = true;
            Context context = BackgroundVideoPlayback.appContext;
            // The global is cleared only while it still points at this instance, so a newer
            // service stays registered.
            if (BackgroundVideoPlayback.activeService == this) {
                BackgroundVideoPlayback.activeService = null;
            }
            stopForeground(1);
        }
    }

    public final void releasePlayback() {
        if (!this.released) {
            BackgroundVideoPlayback.backgroundEnabled = false;
            BackgroundVideoPlayback.resumeOnReturn = false;
            ExoPlayer exoPlayer = BackgroundVideoPlayback.player;
            if (exoPlayer != null) {
                ((l30) exoPlayer).A0(0);
            }
            ExoPlayer exoPlayer2 = BackgroundVideoPlayback.player;
            if (exoPlayer2 != null) {
                ((fm) exoPlayer2).u();
            }
            BackgroundVideoPlayback.onPlaybackStopped();
        }
    }

    public final void syncPlayer() {
        if (!this.released) {
            ExoPlayer exoPlayer = this.player;
            ExoPlayer exoPlayer2 = BackgroundVideoPlayback.player;
            // The listener is removed from the old player before it is attached to the new one, so
            // only the current player reports here.
            if (exoPlayer2 != exoPlayer) {
                Kq1 kq1 = this.playerListener;
                if (exoPlayer != null) {
                    ((l30) exoPlayer).n0(kq1);
                }
                this.player = exoPlayer2;
                if (exoPlayer2 != null) {
                    ((l30) exoPlayer2).m.a(kq1);
                }
            }
            if (!BackgroundVideoPlayback.shouldKeepRunning()) {
                stopIfIdle();
                return;
            }
            // Wakes the playback job. This is sent only while the service is meant to keep
            // running.
            this.commandChannel.offer(UnitValue.INSTANCE);
        }
    }

    @Override
    public final void onDestroy() {
        // Set first so stopIfIdle, syncPlayer and releasePlayback become no-ops during and after
        // teardown.
        this.released = true;
        Context context = BackgroundVideoPlayback.appContext;
        if (BackgroundVideoPlayback.activeService == this) {
            BackgroundVideoPlayback.activeService = null;
        }
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            ((l30) exoPlayer).n0(this.playerListener);
        }
        this.player = null;
        this.commandChannel.close(null);
        CoroutineScopeKt.cancel(this.scope, null);
        stopForeground(1);
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        this.released = false;
        try {
            Notification notification = this.notification;
            if (notification == null) {
                notification = (Notification) this.defaultNotification.getValue();
            }
            // This runs before any other work. A SecurityException or IllegalStateException is
            // treated as a failed start, and the service stops without playing.
            startForeground(7402, notification);
        } catch (SecurityException e) {
            Context context2 = BackgroundVideoPlayback.appContext;
            // Registered first so stopIfIdle below recognizes this instance and clears it.
            BackgroundVideoPlayback.activeService = this;
            BackgroundVideoPlayback.pendingServiceStart = false;
            BackgroundVideoPlayback.onServiceStartFailed();
            stopIfIdle();
            // 2 is START_NOT_STICKY, so the system does not restart the service after killing it.
            return 2;
        } catch (IllegalStateException e) {
            Context context3 = BackgroundVideoPlayback.appContext;
            BackgroundVideoPlayback.activeService = this;
            BackgroundVideoPlayback.pendingServiceStart = false;
            BackgroundVideoPlayback.onServiceStartFailed();
            stopIfIdle();
            return 2;
        }
        Context context = BackgroundVideoPlayback.appContext;
        BackgroundVideoPlayback.activeService = this;
        BackgroundVideoPlayback.pendingServiceStart = false;
        syncPlayer();
        // syncPlayer may already have stopped the service when nothing needs to keep running.
        if (this.released) {
            return 2;
        }
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            int hashCode = action.hashCode();
            if (hashCode != -204868692) {
                if (hashCode == 93616730 && action.equals("com.community.newroom.video.STOP")) {
                    releasePlayback();
                }
            } else if (action.equals("com.community.newroom.video.TOGGLE")) {
                ExoPlayer exoPlayer = this.player;
                if (exoPlayer != null) {
                    fm fmVar = (fm) exoPlayer;
                    if (((l30) fmVar).a0()) {
                        fmVar.u();
                    } else {
                        fmVar.v();
                    }
                }
            }
        }
        if (this.released) {
            return 2;
        }
        Job job = this.playbackJob;
        // At most one playback job runs per service; repeated start commands reuse it.
        if (job == null || !job.isActive()) {
            this.playbackJob = CoroutineHelpers.launch(this.scope, null, null, new ZX1(this, null), 3);
        }
        return 2;
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        // Swiping the task away ends background playback.
        releasePlayback();
    }
}
