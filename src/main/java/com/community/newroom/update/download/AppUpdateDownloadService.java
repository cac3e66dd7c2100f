/*
 * A foreground service that runs the app update download held by the application's
 * ApplicationUpdateManager and shows an ongoing notification for it. onCreate creates the
 * low-importance "app_update_download" channel. onStartCommand promotes the service to foreground
 * with a notification built from the manager's current state, then launches UpdateDownloadTask
 * once in an IO scope. When the system reports a foreground timeout, a download in progress is
 * cancelled and recorded as interrupted, and the service removes its notification and stops.
 * onDestroy cancels the job and the scope.
 */
package com.community.newroom.update.download;

import AB.ApplicationUpdateManager;
import AB.CoroutineHelpers;
import AB.DownloadInterrupted;
import AB.DownloadProgress;
import AB.DownloadVerifying;
import AB.NullChecks;
import AB.ResultFailure;
import AB.Results;
import AB.StateStore;
import AB.UnitValue;
import AB.UpdateDownloadState;
import AB.UpdateDownloadTask;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;

import com.community.newroom.MovieBoxApplication;
import com.community.newroom.R;

import kotlin.ranges.RangesKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class AppUpdateDownloadService extends Service {
    public static final int stable = 0;
    /**
     * Set by the first start command and kept across later ones, so a repeated start does not
     * launch a second download.
     */
    public Job downloadJob;
    /**
     * Makes the timeout stop run only once, even if onTimeout is called more than once.
     */
    public boolean timedOut;
    public final CoroutineScope scope;

    public AppUpdateDownloadService() {
        Job job = JobKt.Job(null);
        this.scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getIO()));
    }

    /**
     * A progress state gives a percentage bar, the verifying state an indeterminate bar, and any
     * other state plain text with no bar.
     */
    public final Notification buildNotification(UpdateDownloadState state) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "app_update_download");
        builder.setSmallIcon(R.drawable.ic_stat_moviebox);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setOngoing(true);
        // Without a launch intent, an empty Intent is used so the notification still gets a
        // content PendingIntent.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            launchIntent = new Intent();
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every rebuilt notification reuse one
        // PendingIntent.
        PendingIntent activity = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NullChecks.checkExpression(activity, "getActivity(...)");
        builder.setContentIntent(activity);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        if (state instanceof DownloadProgress) {
            DownloadProgress progress = (DownloadProgress) state;
            // An unknown total (0 or less) gets an indeterminate bar, which also avoids dividing
            // by zero.
            if (progress.totalBytes > 0) {
                // The value is multiplied as a long before dividing, which keeps precision and
                // avoids int overflow. For example, 512 of 2048 bytes gives 51200 / 2048 = 25%.
                // The clamp keeps the result within 0..100 if the downloaded count exceeds the
                // total.
                int percent = RangesKt.coerceIn((int) ((progress.downloadedBytes * 100L) / progress.totalBytes), 0, 100);
                builder.setContentText("Downloading update " + percent + "%");
                builder.setProgress(100, percent, false);
            } else {
                builder.setContentText("Downloading update");
                builder.setProgress(0, 0, true);
            }
        } else if (NullChecks.areEqual(state, DownloadVerifying.INSTANCE)) {
            builder.setContentText("Verifying update");
            builder.setProgress(0, 0, true);
        } else {
            builder.setContentText("Downloading update");
        }
        Notification notification = builder.build();
        NullChecks.checkExpression(notification, "build(...)");
        return notification;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The default notification sound and audio attributes are applied to the channel.
        Uri defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        AudioAttributes audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        NotificationChannelCompat notificationChannel = null;
        // Notification channels exist only from API 26, so older devices skip both building and
        // creating the channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannelCompat newChannel = new NotificationChannelCompat.Builder("app_update_download", NotificationManagerCompat.IMPORTANCE_LOW)
                    .setName("App update download")
                    .setSound(defaultUri, audioAttributes)
                    .build();
            notificationChannel = newChannel;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Object result;
        ApplicationUpdateManager manager;
        Application application = getApplication();
        MovieBoxApplication movieBoxApplication = application instanceof MovieBoxApplication ? (MovieBoxApplication) application : null;
        // Without a MovieBoxApplication there is no manager, and the service stops itself at once.
        if (movieBoxApplication != null) {
            manager = movieBoxApplication.applicationUpdateManager;
            // An unset applicationUpdateManager is not tolerated: NullChecks.throwUninitialized is
            // called and the method never returns normally.
            if (manager == null) {
                NullChecks.throwUninitialized("applicationUpdateManager");
                throw null;
            }
        } else {
            manager = null;
        }
        if (manager == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The first notification reflects whatever state the manager holds when the service
        // starts.
        Notification notification = buildNotification((UpdateDownloadState) manager.state.getValue());
        try {
            int sdk = Build.VERSION.SDK_INT;
            // The data sync service type is only passed from Android 10 on
            int serviceType = sdk >= 29 ? ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC : 0;
            // API 29 and later pass the service type.
            if (sdk >= 34) {
                ServiceCompat.startForeground(this, 2717, notification, serviceType);
            } else if (sdk >= 29) {
                ServiceCompat.startForeground(this, 2717, notification, serviceType);
            } else {
                startForeground(2717, notification);
            }
            result = UnitValue.INSTANCE;
        } catch (Throwable e) {
            result = Results.failure(e);
        }
        Results.errorOf(result);
        // If the promotion to foreground failed, the service stops instead of starting the
        // download.
        if (result instanceof ResultFailure) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (this.downloadJob == null) {
            this.downloadJob = CoroutineHelpers.launch(this.scope, null, null, new UpdateDownloadTask(manager, this, null), 3);
        }
        return START_NOT_STICKY;
    }

    @Override
    public final void onTimeout(int startId) {
        Application application = getApplication();
        MovieBoxApplication movieBoxApplication = application instanceof MovieBoxApplication ? (MovieBoxApplication) application : null;
        if (movieBoxApplication != null) {
            ApplicationUpdateManager manager = movieBoxApplication.applicationUpdateManager;
            if (manager == null) {
                NullChecks.throwUninitialized("applicationUpdateManager");
                throw null;
            }
            // Only a download in progress is interrupted; other states are left unchanged.
            if (manager.downloadState.getValue() instanceof DownloadProgress) {
                manager.stopDownload();
                manager.cancelled = true;
                Job job = manager.downloadJob;
                if (job != null) {
                    job.cancel(null);
                }
                // The manager's state is replaced with DownloadInterrupted, which carries the
                // pending release and file.
                StateStore downloadState = manager.downloadState;
                DownloadInterrupted interrupted = new DownloadInterrupted(manager.pendingRelease, manager.pendingFile);
                downloadState.setValue(interrupted);
            }
        }
        // The flag ensures the notification is removed and stopSelf is called only on the first
        // timeout.
        if (!this.timedOut) {
            this.timedOut = true;
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
        }
    }

    @Override
    public final void onTimeout(int startId, int foregroundServiceType) {
        // The two-argument timeout callback delegates to the one-argument version, so both
        // callbacks share the same behavior.
        onTimeout(startId);
    }

    @Override
    public final void onDestroy() {
        // The job is cancelled first and then the whole scope, so no download coroutine outlives
        // the service.
        Job job = this.downloadJob;
        if (job != null) {
            job.cancel(null);
        }
        this.downloadJob = null;
        CoroutineScopeKt.cancel(this.scope, null);
        super.onDestroy();
    }
}
