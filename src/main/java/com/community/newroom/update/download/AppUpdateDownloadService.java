package com.community.newroom.update.download;

import AB.AC;
import AB.ApplicationUpdateManager;
import AB.BS;
import AB.Cm0;
import AB.DM;
import AB.DownloadInterrupted;
import AB.DownloadProgress;
import AB.DownloadVerifying;
import AB.Lm0;
import AB.R9;
import AB.UpdateDownloadState;
import AB.Wz0;
import AB.XG1;
import AB.Zl0;
import AB.eQ0;
import AB.fC;
import AB.jQ0;
import AB.jV1;
import AB.jm0;
import AB.nz0;
import AB.qo1;
import AB.ro1;
import AB.we;
import AB.wn0;
import AB.xJ1;
import AB.zG1;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.community.newroom.MovieBoxApplication;
import com.community.newroom.R;

/**
 * Foreground service that keeps the app update download alive and shows its progress in the
 * "app_update_download" channel created in onCreate.
 */
public final class AppUpdateDownloadService extends Service {
    public static final int stable = 0;
    public zG1 downloadJob;
    public boolean timedOut;
    public final AC scope;

    public AppUpdateDownloadService() {
        xJ1 job = Cm0.b();
        DM dispatcher = BS.a;
        this.scope = Wz0.f(Lm0.q0(job, nz0.a.f));
    }

    public final Notification buildNotification(UpdateDownloadState state) {
        eQ0 builder = new eQ0(this, "app_update_download");
        builder.w.icon = R.drawable.ic_stat_moviebox;
        builder.e = eQ0.c(getString(R.string.app_name));
        builder.i(2, true);
        // Without a launch intent, an empty Intent is used so the notification still gets a
        // content PendingIntent. 335544320 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            launchIntent.addFlags(335544320);
        } else {
            launchIntent = new Intent();
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every rebuilt notification reuse one
        // PendingIntent. 201326592 also includes FLAG_IMMUTABLE.
        PendingIntent activity = PendingIntent.getActivity(this, 0, launchIntent, 201326592);
        Lm0.R(activity, "getActivity(...)");
        builder.g = activity;
        builder.j = -1;
        if (state instanceof DownloadProgress) {
            DownloadProgress progress = (DownloadProgress) state;
            // A total of zero or less means the size is unknown, shown as indeterminate progress
            // without a percentage.
            if (progress.totalBytes > 0) {
                // Multiplying by 100 in long before dividing avoids int overflow on large byte
                // counts. For example, 30,000,000 of 120,000,000 bytes gives 25.
                int percent = jm0.y((int) ((progress.downloadedBytes * ((long) 100)) / progress.totalBytes), 0, 100);
                builder.f = eQ0.c("Downloading update " + percent + "%");
                builder.m = 100;
                builder.n = percent;
                builder.o = false;
            } else {
                builder.f = eQ0.c("Downloading update");
                builder.m = 0;
                builder.n = 0;
                builder.o = true;
            }
        } else if (Lm0.H(state, DownloadVerifying.INSTANCE)) {
            builder.f = eQ0.c("Verifying update");
            builder.m = 0;
            builder.n = 0;
            builder.o = true;
        } else {
            builder.g("Downloading update");
        }
        Notification notification = builder.b();
        Lm0.R(notification, "build(...)");
        return notification;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Uri defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        AudioAttributes audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
        jQ0 notificationManager = new jQ0(this);
        NotificationChannel notificationChannel = null;
        // Notification channels exist only from API 26; earlier versions post without one.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel newChannel = fC.b(2,"app_update_download","App update download");
            fC.w(newChannel);
            fC.x(newChannel);
            fC.F(newChannel);
            fC.G(newChannel, defaultUri, audioAttributes);
            fC.e(newChannel);
            fC.B(newChannel);
            fC.J(newChannel);
            fC.f(newChannel);
            notificationChannel = newChannel;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            fC.c(notificationManager.b, notificationChannel);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Object result;
        ApplicationUpdateManager manager;
        Application application = getApplication();
        MovieBoxApplication movieBoxApplication = application instanceof MovieBoxApplication ? (MovieBoxApplication) application : null;
        if (movieBoxApplication != null) {
            manager = movieBoxApplication.applicationUpdateManager;
            // An unset applicationUpdateManager is not tolerated: Lm0.D0 is called and the method
            // never returns normally.
            if (manager == null) {
                Lm0.D0("applicationUpdateManager");
                throw null;
            }
        } else {
            manager = null;
        }
        // Without an update manager there is nothing to download, so the service stops before
        // going foreground.
        if (manager == null) {
            stopSelf(startId);
            return 2;
        }
        Notification notification = buildNotification((UpdateDownloadState) ((XG1) manager.state.a).getValue());
        try {
            int sdk = Build.VERSION.SDK_INT;
            // Foreground service type 1 is data sync, only passed from Android 10 on
            int serviceType = sdk >= 29 ? 1 : 0;
            // API 34 and later pass the service type through R9.v, and API 29 to 33 through R9.u.
            if (sdk >= 34) {
                R9.v(this, 2717, notification, serviceType);
            } else if (sdk >= 29) {
                R9.u(this, 2717, notification, serviceType);
            } else {
                startForeground(2717, notification);
            }
            result = jV1.a;
        } catch (Throwable e) {
            result = Zl0.p(e);
        }
        ro1.a(result);
        // If going foreground failed, the service stops instead of downloading.
        if (result instanceof qo1) {
            stopSelf(startId);
            return 2;
        }
        // Only the first start command launches the download; later ones just refresh the
        // foreground notification.
        if (this.downloadJob == null) {
            this.downloadJob = Wz0.R(this.scope, null, null, new we(manager, this, null), 3);
        }
        return 2;
    }

    @Override
    public final void onTimeout(int startId) {
        Application application = getApplication();
        MovieBoxApplication movieBoxApplication = application instanceof MovieBoxApplication ? (MovieBoxApplication) application : null;
        if (movieBoxApplication != null) {
            ApplicationUpdateManager manager = movieBoxApplication.applicationUpdateManager;
            if (manager == null) {
                Lm0.D0("applicationUpdateManager");
                throw null;
            }
            // Only an in-progress download is interrupted, and the interrupted state keeps
            // pendingRelease and pendingFile.
            if (manager.downloadState.getValue() instanceof DownloadProgress) {
                manager.stopDownload();
                manager.cancelled = true;
                wn0 job = manager.downloadJob;
                if (job != null) {
                    job.a(null);
                }
                XG1 downloadState = manager.downloadState;
                DownloadInterrupted interrupted = new DownloadInterrupted(manager.pendingRelease, manager.pendingFile);
                downloadState.j(null, interrupted);
            }
        }
        // Both onTimeout overloads end here, and the flag makes the stop happen only once.
        if (!this.timedOut) {
            this.timedOut = true;
            stopForeground(1);
            stopSelf();
        }
    }

    /**
     * Routed to the single-argument overload so every timeout gets the same handling.
     */
    @Override
    public final void onTimeout(int startId, int foregroundServiceType) {
        onTimeout(startId);
    }

    @Override
    public final void onDestroy() {
        wn0 job = this.downloadJob;
        if (job != null) {
            job.a(null);
        }
        this.downloadJob = null;
        Wz0.u(this.scope, null);
        super.onDestroy();
    }
}
