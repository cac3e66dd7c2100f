package com.community.newroom.ui.component;

import AB.AC;
import AB.BS;
import AB.BackgroundVideoPlayback;
import AB.Bl0;
import AB.Cm0;
import AB.DM;
import AB.Fd;
import AB.Hq;
import AB.Kq1;
import AB.Lm0;
import AB.Wz0;
import AB.ZX1;
import AB.eK1;
import AB.fm;
import AB.jV1;
import AB.l30;
import AB.nz0;
import AB.wn0;
import AB.xJ1;
import AB.zG1;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.IBinder;

import androidx.media3.exoplayer.ExoPlayer;

/**
 * Foreground service that keeps BackgroundVideoPlayback.player going without the UI and stops
 * itself once playback no longer needs it.
 */
public final class VideoBackgroundPlaybackService extends Service {
    public static final int stable = 0;
    public ExoPlayer player;
    public zG1 playbackJob;
    public final AC scope;
    public int startId;
    public boolean released;
    public Notification notification;
    public final Hq commandChannel = Wz0.e(-1, 6, null);
    public final eK1 defaultNotification = Bl0.C(new Fd(23, this));
    public final Kq1 playerListener = new Kq1(1, this);
    public MediaSession mediaSession = null;

    public VideoBackgroundPlaybackService() {
        xJ1 job = Cm0.b();
        DM dispatcher = BS.a;
        this.scope = Wz0.f(Lm0.q0(job, nz0.a.f));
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
            this.commandChannel.w(jV1.a);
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
        this.commandChannel.r(null);
        Wz0.u(this.scope, null);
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
        wn0 job = this.playbackJob;
        // At most one playback job runs per service; repeated start commands reuse it.
        if (job == null || !job.isActive()) {
            this.playbackJob = Wz0.R(this.scope, null, null, new ZX1(this, null), 3);
        }
        return 2;
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        // Swiping the task away ends background playback.
        releasePlayback();
    }
}
