/*
 * Runs a started, non-bound Android service that turns media3-style download intents into calls on
 * a shared OfflineDownloadManager and keeps one progress notification, id 4801, in the foreground.
 * Each onStartCommand maps the intent to a ServiceAction, tries to enter the foreground, then
 * hands the action to handleAction. If the foreground start is refused, all downloads are paused
 * and the service shuts down. While the service runs, a retry loop coroutine on the IO dispatcher
 * is kept alive unless the action was a pause. The flags started, stopping, handlingStart and
 * inForeground are shared by every path and gate stopIfIdle, which stops the service only once the
 * manager, the retry helper and requirement scheduling have no work left.
 */
package com.community.newroom.data.download;

import AB.CoroutineHelpers;
import AB.LazyFactory;
import AB.LazyValue;
import AB.NullChecks;
import AB.UnexpectedBranchException;

import common.AddDownloadAction;
import common.ContentIds;
import common.DownloadControl;
import common.DownloadIndexStore;
import common.DownloadNotificationHelper;
import common.DownloadOperations;
import common.DownloadRemovalTracker;
import common.DownloadRequirements;
import common.DownloadRetries;
import common.DownloadRetryHelper;
import common.DownloadScheduler;
import common.DownloadServiceLazy;
import common.ForegroundErrors;
import common.ForegroundStartFailures;
import common.ForegroundStartNotAllowed;
import common.ForegroundStartSecurityDenied;
import common.ForegroundTimeLimitReached;
import common.IgnoredAction;
import common.InitAction;
import common.JobDownloadScheduler;
import common.NotificationChannels;
import common.OfflineDownload;
import common.OfflineDownloadManager;
import common.OfflineDownloadRequest;
import common.PauseAction;
import common.RemoveAction;
import common.ResumeAction;
import common.RetryLoopTask;
import common.ServiceAction;
import common.ServiceDownloadListener;
import common.ServiceRunnable;
import common.SetStopReasonAction;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.community.newroom.R;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/**
 * 离线下载 Service：补通知 / 取消通知 / 进度轮询。
 */
public final class MovieBoxDownloadService extends Service {

    /**
     * Set when the user removes the app task; below API 28 stopIfIdle then stops with stopSelf
     * instead of stopSelfResult.
     */
    public boolean taskRemoved;

    /**
     * Latest start id from onStartCommand; stopSelfResult uses it, so a stop only succeeds when no
     * newer start request has arrived since.
     */
    public int startId;

    /**
     * Set by the first start command; until then stopIfIdle and refreshForegroundNotification do
     * nothing.
     */
    public boolean started;
    /**
     * True only after startForeground succeeded; stopForegroundNotification clears it.
     */
    public boolean inForeground;
    /**
     * Once set, idle checks and notification refreshes do nothing; a new start command clears it
     * again.
     */
    public boolean stopping;
    /**
     * True only while onStartCommand runs, so an idle check cannot stop the service in the middle
     * of a start.
     */
    public boolean handlingStart;

    public final LazyValue notificationHelper =
            LazyFactory.of(
                    new DownloadServiceLazy(this, 0));

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * IO-dispatcher scope for the retry loop; cancelling it in onDestroy also cancels any retry
     * job launched in it.
     */
    public final CoroutineScope coroutineScope =
            CoroutineScopeKt.CoroutineScope(JobKt.Job(null).plus(Dispatchers.getIO()));
    public final LazyValue retryHelper =
            LazyFactory.of(
                    new DownloadServiceLazy(this, 1));

    public final LazyValue downloadManager =
            LazyFactory.of(
                    new DownloadServiceLazy(this, 2));
    public final LazyValue requirementsWatcher =
            LazyFactory.of(
                    new DownloadServiceLazy(this, 3));
    public final LazyValue requirementsLazy =
            LazyFactory.of(
                    new DownloadServiceLazy(this, 4));

    /**
     * Added to the download manager in onCreate and removed in onDestroy.
     */
    public final ServiceDownloadListener downloadListener =
            new ServiceDownloadListener(this);
    /**
     * Posted to the main handler after each handled start, replacing any earlier pending post;
     * removed once a stop succeeds.
     */
    public final ServiceRunnable stopSelfRunnable =
            new ServiceRunnable(8, this);

    /**
     * Runs the idle check first, so an idle service stops instead of reposting. The notification
     * is reposted under the foreground id only if the service is still in the foreground and did
     * not stop. Nothing happens during a start command or after shutdown began.
     */
    public static final void refreshForegroundNotification(MovieBoxDownloadService service) {
        if (service.started && !service.stopping && !service.handlingStart) {
            service.stopIfIdle();
            if (service.inForeground && !service.stopping) {
                NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    notificationManager.notify(4801, service.buildProgressNotification());
                }
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // On API 26 and later the download channel must exist before any notification is built for
        // it, so it is created here, ahead of the first start command.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannels.prepare();
            notificationManager.createNotificationChannel(
                    NotificationChannels.createDownloadChannel(
                            getString(R.string.exo_download_notification_channel_name)));
        }
        OfflineDownloadManager dm = getDownloadManager();
        ServiceDownloadListener listener = downloadListener;
        // The listener stays registered until onDestroy removes it.
        dm.listeners.add(listener);
    }

    @Override
    public final void onDestroy() {
        // Set first so a concurrent idle check or notification refresh does nothing while teardown
        // runs.
        stopping = true;
        getRetryHelper().stop();
        CoroutineScopeKt.cancel(coroutineScope, null);
        mainHandler.removeCallbacksAndMessages(null);
        OfflineDownloadManager dm = getDownloadManager();
        ServiceDownloadListener listener = downloadListener;
        dm.removeListener(listener);
        // Downloads are left paused; a later successful start unpauses them again through
        // handleAction.
        DownloadControl.setDownloadsPaused(getDownloadManager(), true);
        stopForegroundNotification();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Each start clears stopping, so a start arriving after shutdown began revives the
        // service; handlingStart stays true until the finally block below.
        this.startId = startId;
        started = true;
        stopping = false;
        handlingStart = true;

        String intentAction;
        // A null intent, as the system delivers when it recreates a sticky service, is treated
        // like INIT.
        if (intent != null) {
            intentAction = intent.getAction();
        } else {
            intentAction = null;
        }

        PauseAction pauseAction = PauseAction.INSTANCE;
        ServiceAction action;
        if (intentAction != null) {
            // 未识别或参数不全的 action 不做任何处理
            action = IgnoredAction.INSTANCE;
            switch (intentAction) {
                case "androidx.media3.exoplayer.downloadService.action.SET_STOP_REASON":
                    // The stop reason extra must be present; the content id may still be null and
                    // is passed on as it is.
                    if (intent.hasExtra("stop_reason")) {
                        String contentId = intent.getStringExtra("content_id");
                        int stopReason = intent.getIntExtra("stop_reason", 0);
                        action = new SetStopReasonAction(contentId, stopReason);
                    }
                    break;
                case "androidx.media3.exoplayer.downloadService.action.REMOVE_DOWNLOAD": {
                        String contentId = intent.getStringExtra("content_id");
                        // A remove request without a content id stays ignored.
                        if (contentId != null) {
                            action = new RemoveAction(contentId);
                        }
                    }
                    break;
                // RESTART and INIT map to the same action, whose only effect in handleAction is
                // the final unpause.
                case "androidx.media3.exoplayer.downloadService.action.RESTART":
                    action = InitAction.INSTANCE;
                    break;
                case "androidx.media3.exoplayer.downloadService.action.INIT":
                    action = InitAction.INSTANCE;
                    break;
                case "androidx.media3.exoplayer.downloadService.action.RESUME_DOWNLOADS":
                    action = ResumeAction.INSTANCE;
                    break;
                case "androidx.media3.exoplayer.downloadService.action.ADD_DOWNLOAD": {
                        Object extra;
                        // API 34 has the typed getParcelableExtra. Older versions use the untyped
                        // call and drop a value of any other class, so a wrong extra leaves the
                        // action ignored.
                        if (Build.VERSION.SDK_INT >= 34) {
                            extra = intent.getParcelableExtra("download_request", OfflineDownloadRequest.class);
                        } else {
                            extra = intent.getParcelableExtra("download_request");
                            if (!(extra instanceof OfflineDownloadRequest)) {
                                extra = null;
                            }
                        }
                        OfflineDownloadRequest request = (OfflineDownloadRequest) extra;
                        if (request != null) {
                            // The stop reason defaults to 0 when the extra is absent.
                            int stopReason = intent.getIntExtra("stop_reason", 0);
                            action = new AddDownloadAction(request, stopReason);
                        }
                    }
                    break;
                case "androidx.media3.exoplayer.downloadService.action.PAUSE_DOWNLOADS":
                    action = pauseAction;
                    break;
                default:
                    break;
            }
        } else {
            action = InitAction.INSTANCE;
        }

        boolean startedInForeground;
        try {
            Notification notification = buildProgressNotification();
            int foregroundServiceType;
            if (Build.VERSION.SDK_INT >= 29) {
                // The data-sync foreground service type is used from API 29 on.
                foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC;
            } else {
                foregroundServiceType = 0;
            }

            // Both of these branches pass the service type; before API 29 only the two-argument
            // form exists.
            if (Build.VERSION.SDK_INT >= 34) {
                startForeground(4801, notification, foregroundServiceType);
            } else if (Build.VERSION.SDK_INT >= 29) {
                startForeground(4801, notification, foregroundServiceType);
            } else {
                startForeground(4801, notification);
            }
            startedInForeground = true;
        } catch (RuntimeException e) {
            Object reason;
            // The SDK check runs first, so the API 31 exception class is only tested on versions
            // that have it.
            if (Build.VERSION.SDK_INT >= 31 && (e instanceof ForegroundServiceStartNotAllowedException)) {
                // 沿异常链查找是否因前台时长用尽而被拒绝
                Throwable cause = e;
                // The seen set ends the walk if the cause chain loops back on itself. Reaching the
                // end without a matching message gives the generic not-allowed reason. Example: a
                // refusal whose own message does not match but whose cause's message does gives
                // ForegroundTimeLimitReached.
                HashSet<Throwable> seen = new HashSet<>();
                while (true) {
                    if (cause == null || !seen.add(cause)) {
                        reason = ForegroundStartNotAllowed.INSTANCE;
                        break;
                    }
                    String message = cause.getMessage();
                    if (message != null && ForegroundErrors.timeLimitMessagePattern.matches(message)) {
                        reason = ForegroundTimeLimitReached.INSTANCE;
                        break;
                    }
                    cause = cause.getCause();
                }
            } else if (e instanceof SecurityException) {
                reason = ForegroundStartSecurityDenied.INSTANCE;
            } else {
                throw e;
            }
            // The failure reason is published in shared state; a later successful start resets it
            // to null.
            ForegroundStartFailures.state.setValue(reason);
            startedInForeground = false;
        }
        // A successful start also removes the stored data-sync timeout timestamp from the
        // foreground budget preferences.
        if (startedInForeground) {
            inForeground = true;
            ForegroundStartFailures.state.setValue(null);
            Context applicationContext = getApplicationContext();
            SharedPreferences sharedPreferences = applicationContext.getApplicationContext()
                    .getSharedPreferences("offline_download_foreground_budget", Context.MODE_PRIVATE);
            sharedPreferences.edit().remove("last_datasync_timeout_at_millis").apply();
        }

        try {
            if (!startedInForeground) {
                // Without a foreground notification, downloads are paused before the action runs,
                // and handleAction will not unpause them because its flag is false.
                DownloadControl.setDownloadsPaused(getDownloadManager(), true);
            }
            handleAction(action, startedInForeground);
        } finally {
            // Cleared even if handleAction throws; otherwise every later idle check would return
            // early.
            handlingStart = false;
        }

        if (!startedInForeground) {
            shutdown();
            // After a refused foreground start the system must not recreate the service, or it
            // would hit the same refusal again.
            return START_NOT_STICKY;
        }

        // A pause stops the retry loop. Any other action starts the loop unless a job from an
        // earlier start is still active, so repeated starts never stack loops; the old job is
        // handed to the new task.
        if (!NullChecks.areEqual(action, pauseAction)) {
            DownloadRetryHelper retryHelper = getRetryHelper();
            CoroutineScope coroutineScope = this.coroutineScope;
            Job currentRetryJob = retryHelper.job;
            if (currentRetryJob == null || !currentRetryJob.isActive()) {
                retryHelper.active = true;
                Job previousRetryJob = retryHelper.job;
                retryHelper.job =
                        CoroutineHelpers.launch(coroutineScope, null, null,
                                new RetryLoopTask(previousRetryJob, retryHelper, null), 3);
            }
        } else {
            getRetryHelper().stop();
        }
        // Removing first leaves at most one pending post of the runnable.
        mainHandler.removeCallbacks(stopSelfRunnable);
        mainHandler.post(stopSelfRunnable);
        // With handlingStart now false, a start that left no work may stop here at once if every
        // other guard passes; START_STICKY is returned either way.
        stopIfIdle();
        return START_STICKY;
    }

    @Override
    public final void onTimeout(int startId) {
        // The system calls onTimeout when the foreground time limit for the service type runs out.
        // The time-limit reason is published and the service shuts down. The overload below, which
        // also takes the service type, does the same.
        ForegroundStartFailures.state.setValue(ForegroundTimeLimitReached.INSTANCE);
        shutdown();
    }

    @Override
    public final void onTimeout(int startId, int foregroundServiceType) {
        ForegroundStartFailures.state.setValue(ForegroundTimeLimitReached.INSTANCE);
        shutdown();
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // Only recorded here; stopIfIdle reads it on API levels below 28.
        taskRemoved = true;
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    /**
     * Applies a parsed action to the download manager. Message-based actions raise pendingMessages
     * before the message is sent, so stopIfIdle sees work outstanding while it is queued.
     * Afterwards downloads are unpaused only when the service is in the foreground and the action
     * was neither pause nor ignored. This means INIT, RESUME, ADD, REMOVE and SET_STOP_REASON all
     * resume downloading.
     */
    public final void handleAction(ServiceAction action, boolean withForegroundNotification) {
        PauseAction pauseAction = PauseAction.INSTANCE;

        if (action instanceof AddDownloadAction) {
            OfflineDownloadManager dm = getDownloadManager();
            AddDownloadAction addAction = (AddDownloadAction) action;
            OfflineDownloadRequest request = addAction.request;
            int stopReason = addAction.stopReason;
            dm.pendingMessages += 1;
            dm.handler.obtainMessage(7, stopReason, 0, request).sendToTarget();
        } else if (action instanceof RemoveAction) {
            // The in-memory list is searched first by exact request id. On a miss, the persistent
            // index is queried with the raw id and then with ContentIds.normalize of it.
            List downloads = getDownloadManager().downloads;
            Iterator it = downloads.iterator();
            Object download = null;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object next = it.next();
                String id = ((OfflineDownload) next).request.id;
                String contentId = ((RemoveAction) action).contentId;
                if (NullChecks.areEqual(id, contentId)) {
                    download = next;
                    break;
                }
            }

            Object finalDownload = download;
            if (finalDownload == null) {
                try {
                    DownloadIndexStore cache = getDownloadManager().downloadIndex;
                    String id = ((RemoveAction) action).contentId;
                    OfflineDownload downloadFinal = cache.getDownload(id);

                    if (downloadFinal == null) {
                        DownloadIndexStore cache2 = getDownloadManager().downloadIndex;
                        downloadFinal = cache2.getDownload(ContentIds.normalize(((RemoveAction) action).contentId));
                    }
                    finalDownload = downloadFinal;
                } catch (IOException e) {
                    finalDownload = null;
                }
            }
            if (finalDownload != null) {
                int state = ((OfflineDownload) finalDownload).state;
                String downloadId = ((RemoveAction) action).contentId;
                // The tracker gets true only for state 3 and false for states 0, 1, 2 and 4. Any
                // other state, or a download found nowhere, records nothing.
                if (state == 0 || state == 1 || state == 2) {
                    DownloadRemovalTracker.onRemoved(downloadId, false);
                } else if (state == 3) {
                    DownloadRemovalTracker.onRemoved(downloadId, true);
                } else if (state == 4) {
                    DownloadRemovalTracker.onRemoved(downloadId, false);
                }
            }
            // Removal is requested with the id as given, whether or not a download was found.
            getDownloadManager().removeDownload(((RemoveAction) action).contentId);
        } else if (action instanceof SetStopReasonAction) {
            OfflineDownloadManager dm = getDownloadManager();
            SetStopReasonAction stopAction = (SetStopReasonAction) action;
            int stopReason = stopAction.stopReason;
            dm.pendingMessages += 1;
            // The content id may be null here, as parsed from the intent.
            dm.handler.obtainMessage(4, stopReason, 0, stopAction.contentId).sendToTarget();
        } else if (NullChecks.areEqual(action, pauseAction)) {
            DownloadControl.setDownloadsPaused(getDownloadManager(), true);
        } else {
            // Resume, init and ignored actions have no work of their own; any other action type
            // reaching here throws.
            if (!NullChecks.areEqual(action, ResumeAction.INSTANCE) &&
                    !NullChecks.areEqual(action, InitAction.INSTANCE) &&
                    !NullChecks.areEqual(action, IgnoredAction.INSTANCE)) {
                throw new UnexpectedBranchException(false);
            }
        }
        if (withForegroundNotification && !NullChecks.areEqual(action, pauseAction)
                && !NullChecks.areEqual(action, IgnoredAction.INSTANCE)) {
            DownloadControl.setDownloadsPaused(getDownloadManager(), false);
        }
    }

    /**
     * Reuses the helper's single builder, so each call resets every field it sets, clearing the
     * content intent and style. Only downloads in states 2 and 7 count toward progress.
     */
    public final Notification buildProgressNotification() {
        DownloadNotificationHelper helper = (DownloadNotificationHelper) notificationHelper.getValue();
        List downloads = getDownloadManager().downloads;
        int notMetRequirements = getDownloadManager().notMetRequirements;
        float totalPercentage = 0.0F;
        boolean allPercentagesUnknown = true;
        boolean haveDownloadingTasks = false;
        boolean haveQueuedTasks = false;
        boolean haveDownloadedBytes = false;
        boolean haveRemovingTasks = false;
        int downloadTaskCount = 0;
        // Example: two downloads in state 2 at 40% and 60% give totalPercentage 100 over a count
        // of 2, so progress is 50. A task at -1 adds nothing to the sum but still counts, so 40%
        // and -1 give 20.
        for (int i = 0; i < downloads.size(); i++) {
            OfflineDownload download = (OfflineDownload) downloads.get(i);
            int state = download.state;
            if (state == 0) {
                haveQueuedTasks = true;
            } else if (state == 2 || state == 7) {
                float percentDownloaded = download.progress.percentDownloaded;
                if (percentDownloaded != -1.0F) {
                    totalPercentage += percentDownloaded;
                    allPercentagesUnknown = false;
                }
                haveDownloadedBytes |= download.progress.bytesDownloaded > 0L;
                downloadTaskCount++;
                haveDownloadingTasks = true;
            } else if (state == 5) {
                haveRemovingTasks = true;
            }
        }

        int titleStringId;
        boolean showProgress;
        // A downloading task wins. Otherwise queued tasks with unmet requirements show a paused
        // title chosen by bit 2, then bit 1, of notMetRequirements. With no removing tasks the
        // title is null; otherwise the removing title is shown.
        if (haveDownloadingTasks) {
            titleStringId = R.string.exo_download_downloading;
            showProgress = true;
        } else if (haveQueuedTasks && notMetRequirements != 0) {
            if ((notMetRequirements & 2) != 0) {
                titleStringId = R.string.exo_download_paused_for_wifi;
            } else if ((notMetRequirements & 1) != 0) {
                titleStringId = R.string.exo_download_paused_for_network;
            } else {
                titleStringId = R.string.exo_download_paused;
            }
            showProgress = false;
        } else if (!haveRemovingTasks) {
            titleStringId = 0;
            showProgress = true;
        } else {
            titleStringId = R.string.exo_download_removing;
            showProgress = true;
        }

        int maxProgress;
        int currentProgress;
        boolean indeterminate;
        if (showProgress) {
            maxProgress = 100;
            if (!haveDownloadingTasks) {
                indeterminate = true;
                currentProgress = 0;
            } else {
                currentProgress = (int) (totalPercentage / downloadTaskCount);
                // Indeterminate only when no downloading task reports a percentage but at least
                // one has downloaded bytes.
                indeterminate = allPercentagesUnknown && haveDownloadedBytes;
            }
        } else {
            // A max of 0 with indeterminate false removes the progress bar from the notification.
            maxProgress = 0;
            currentProgress = 0;
            indeterminate = false;
        }

        NotificationCompat.Builder builder = helper.builder;
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setContentTitle(titleStringId == 0 ? null : getResources().getString(titleStringId));
        builder.setContentIntent(null);
        builder.setStyle(null);
        builder.setProgress(maxProgress, currentProgress, indeterminate);
        // Ongoing, so the user cannot swipe the notification away.
        builder.setOngoing(true);
        builder.setShowWhen(false);
        if (Build.VERSION.SDK_INT >= 31) {
            // From API 31 the system may delay showing a foreground service notification;
            // IMMEDIATE asks for it to be shown at once.
            builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        }
        return builder.build();
    }

    public final OfflineDownloadManager getDownloadManager() {
        return (OfflineDownloadManager) downloadManager.getValue();
    }

    public final DownloadRetryHelper getRetryHelper() {
        return (DownloadRetryHelper) retryHelper.getValue();
    }

    public final void stopForegroundNotification() {
        // The cancel below runs whether or not the service was in the foreground, so a
        // notification under the same id is removed in both cases. After that,
        // refreshForegroundNotification no longer reposts it.
        if (inForeground) {
            // The notification goes along with the foreground state.
            stopForeground(STOP_FOREGROUND_REMOVE);
        }
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.cancel(4801);
        }
        inForeground = false;
    }

    /**
     * Used when a foreground start is refused or times out. Unlike onDestroy, it leaves the
     * coroutine scope and the download listener in place; onDestroy releases them when the service
     * is destroyed.
     */
    public final void shutdown() {
        stopping = true;
        getRetryHelper().stop();
        mainHandler.removeCallbacksAndMessages(null);
        OfflineDownloadManager dm = getDownloadManager();
        DownloadControl.setDownloadsPaused(dm, true);
        stopForegroundNotification();
        stopSelf();
    }

    /**
     * 没有任何进行中的下载、消息或重试时停止 Service。
     */
    public final void stopIfIdle() {
        // Each guard returns early while work may remain: a DownloadControl operation in progress,
        // running tasks or queued messages in the manager, pending DownloadOperations, an active
        // or pending retry, or any content id still marked as retrying.
        if (stopping || !started || handlingStart || DownloadControl.activeOperation != null) {
            return;
        }
        OfflineDownloadManager dm = getDownloadManager();
        if (dm.activeTaskCount != 0 || dm.pendingMessages != 0 || DownloadOperations.pendingCount.get() > 0) {
            return;
        }
        DownloadRetryHelper helper = getRetryHelper();
        if (helper.active || helper.pendingRetries.get() > 0) {
            return;
        }
        ConcurrentHashMap.KeySetView retrying = DownloadRetries.retryingContentIdentifiers;
        // A snapshot list of the concurrent key set is checked, not the live view.
        if (!((Collection) CollectionsKt.toList(retrying)).isEmpty()) {
            return;
        }

        // When downloads wait for requirements, the service stops only after a job has been
        // scheduled for them. Example: requirement flags 3 with supported flags 1 filter to 1,
        // which differs from the required set, so the service stays up. A missing scheduler, a
        // failed schedule call or a runtime exception also keep it running.
        if (getDownloadManager().waitingForRequirements) {
            DownloadScheduler scheduler = (DownloadScheduler) requirementsWatcher.getValue();
            if (scheduler == null) {
                return;
            }
            DownloadRequirements requirements =
                    getDownloadManager().requirementsMonitor.requirements;
            try {
                int supportedFlags = JobDownloadScheduler.supportedRequirements;
                int requirementFlags = requirements.flags;
                int filteredFlags = supportedFlags & requirementFlags;
                // 调度器无法满足全部条件时不停止
                if (!(filteredFlags == requirementFlags ? requirements : new DownloadRequirements(filteredFlags))
                        .equals(requirements)) {
                    return;
                }
                if (!((JobDownloadScheduler) scheduler).schedule(requirements, getPackageName())) {
                    return;
                }
            } catch (RuntimeException e) {
                return;
            }
        } else {
            // With nothing waiting on requirements, any job scheduled earlier is cancelled.
            DownloadScheduler scheduler = (DownloadScheduler) requirementsWatcher.getValue();
            if (scheduler != null) {
                JobDownloadScheduler jobScheduler = (JobDownloadScheduler) scheduler;
                jobScheduler.jobScheduler.cancel(jobScheduler.jobId);
            }
        }

        boolean stopped;
        // Below API 28 with the task removed, the service stops unconditionally. Otherwise
        // stopSelfResult fails when a newer start id has arrived, and the service keeps running
        // for that start.
        if (Build.VERSION.SDK_INT < 28 && taskRemoved) {
            stopSelf();
            stopped = true;
        } else {
            stopped = stopSelfResult(startId);
        }
        if (stopped) {
            // On success the pending stop runnable is dropped and the notification removed; the
            // stopping flag keeps later checks and refreshes from acting.
            stopping = true;
            mainHandler.removeCallbacks(stopSelfRunnable);
            stopForegroundNotification();
        }
    }
}
