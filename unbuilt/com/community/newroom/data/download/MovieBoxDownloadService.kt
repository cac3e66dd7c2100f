/*
 * Runs a foreground Android service that turns incoming download intents into actions, queues
 * them, and stops itself once no download work is left. onStartCommand parses the intent into a
 * DownloadServiceAction and tries to enter the foreground with a progress notification. It then
 * registers the listener and enqueues handleAction as a task whose completion calls
 * refreshNotification. If the foreground start fails, the failure kind goes to
 * ForegroundStartStatus, downloads are paused and the service shuts down. The flags started,
 * starting and stopRequested decide when refreshNotification and stopIfIdle may act, and
 * notification posts go through a shared companion queue.
 */
package com.community.newroom.data.download

import AB.Rw
import common.AddDownloadAction
import common.DownloadJobCounter
import common.DownloadPauseController
import common.DownloadRemovals
import common.DownloadRetries
import common.DownloadServiceAction
import common.DownloadServiceListener
import common.DownloadWorkTracker
import common.ForegroundStartErrors
import common.ForegroundStartQueue
import common.ForegroundStartStatus
import common.ForegroundStartTask
import common.IgnoredAction
import common.InitAction
import common.NotificationQueue
import common.PauseDownloadsAction
import common.RemoveDownloadAction
import common.ResumeDownloadsAction
import common.ServiceState
import common.SetStopReasonAction
import common.StartNotAllowed
import common.StartSecurityDenied
import common.StartTimedOut

import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.core.app.ServiceCompat
import androidx.core.content.IntentCompat
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadNotificationHelper
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.PlatformScheduler
import androidx.media3.exoplayer.scheduler.Scheduler

import com.community.newroom.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

import java.io.IOException
import java.util.HashSet

@OptIn(UnstableApi::class)
class MovieBoxDownloadService : Service() {

    /**
     * Posts stopCheckTask on the main thread; all of its pending callbacks are cleared by shutdown
     * and onDestroy.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * True only after startForeground succeeded; leaveForeground calls stopForeground only when it
     * is set, and refreshNotification only posts progress while it is set.
     */
    private var foreground = false
    /**
     * Set by onTaskRemoved; below Android P, stopIfIdle then uses plain stopSelf instead of
     * stopSelfResult(startId).
     */
    private var taskRemoved = false

    /**
     * SupervisorJob keeps one failed child from cancelling the others; the scope is shared with
     * the tracker and cancelled in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Kept as a Lazy so buildNotification can test isInitialized and avoid creating the manager
     * just to draw a notification.
     */
    private val downloadManagerLazy = lazy {
        MovieBoxDownloads.getDownloadManager(this)
    }
    private val downloadManager by downloadManagerLazy

    private val trackerLazy = lazy { DownloadWorkTracker(this, downloadManager, scope) }
    private val tracker by trackerLazy

    /**
     * Typed nullable so stopIfIdle can handle a missing scheduler; 1 is the job id passed to
     * PlatformScheduler.
     */
    private val requirementsMonitorLazy = lazy<Scheduler?> {
        PlatformScheduler(this, 1)
    }
    private val requirementsMonitor by requirementsMonitorLazy

    private val serviceState = ServiceState()

    /**
     * Latest start id; stopSelfResult(startId) stops only if no newer start command has arrived
     * since.
     */
    var startId = 0
    private var started = false
    /**
     * True only while onStartCommand runs, so refreshNotification and stopIfIdle cannot stop the
     * service halfway through a start.
     */
    private var starting = false
    /**
     * Once set, stopIfIdle and refreshNotification return at once; each new start command clears
     * it.
     */
    private var stopRequested = false

    private val downloadListener = DownloadServiceListener(this)

    /** Builds the foreground notification showing the current download progress. */
    fun buildNotification(): Notification {
        // Before the manager exists, progress is drawn from an empty list with 0 unmet
        // requirements.
        val downloadManager = if (downloadManagerLazy.isInitialized()) downloadManager else null
        val notificationFactory = notificationFactory.value
        val downloads = downloadManager?.currentDownloads ?: emptyList()
        val notMetRequirements = downloadManager?.notMetRequirements ?: 0
        return notificationFactory.buildProgressNotification(
            this,
            android.R.drawable.stat_sys_download,
            /* contentIntent= */ null,
            /* message= */ null,
            downloads,
            notMetRequirements,
        )
    }

    /**
     * Posts the notification, or cancels it when given null, by sending the work as a lambda to
     * the shared notifier channel.
     */
    fun updateNotification(notification: Notification?) {
        val notificationManager = getApplicationContext()
            .getSystemService(NotificationManager::class.java) ?: return
        notifier.value.channel.trySend {
            if (notification != null) {
                notificationManager.notify(NOTIFICATION_ID, notification)
            } else {
                notificationManager.cancel(NOTIFICATION_ID)
            }
        }
    }

    /** Called on download and requirements changes to refresh the notification and/or stop self. */
    fun refreshNotification() {
        // Skips while not started, while stopping, or while still inside onStartCommand, which
        // handles the notification itself.
        if (!started || stopRequested || starting) {
            return
        }
        stopIfIdle()
        // stopIfIdle may have just set stopRequested, so this is checked again before posting.
        if (foreground && !stopRequested) {
            updateNotification(buildNotification())
        }
    }

    /**
     * Unconditional stop, used when the foreground start fails or the system time limit fires.
     * Setting stopRequested first makes later refreshNotification and stopIfIdle calls return at
     * once. The listener and the scope stay until onDestroy.
     */
    fun shutdown() {
        stopRequested = true
        stopSelf()
        tracker.stop()
        mainHandler.removeCallbacksAndMessages(null)
        DownloadPauseController.setPaused(downloadManager, true)
        leaveForeground()
    }

    fun stopIfIdle() {
        if (stopRequested) {
            return
        }
        // Every counter and flag must show no work; for example, a queued task that has not run
        // yet keeps pendingCount at 1, so the service stays.
        if (
            started &&
            !starting &&
            foregroundStarts.value.pendingCount.get() <= 0 &&
            DownloadPauseController.pendingChange == null &&
            downloadManager.isIdle &&
            DownloadJobCounter.active.get() <= 0 &&
            !tracker.busy &&
            tracker.activeCount.get() <= 0 &&
            DownloadRetries.retryingContentIdentifiers.toList().isEmpty()
        ) {
            // The service is idle. Try to stop.
            if (downloadManager.isWaitingForRequirements) {
                // While waiting on requirements, the service stops only if the scheduler can watch
                // all of them and accepts a job that sends ACTION_RESTART; otherwise it keeps
                // running to see the change itself.
                val requirementsMonitor = requirementsMonitor ?: return
                val currentRequirements = downloadManager.requirements
                try {
                    // A returned subset that differs means some requirement cannot be watched by
                    // the platform scheduler, so stopping would lose it.
                    if (requirementsMonitor.getSupportedRequirements(currentRequirements) != currentRequirements) {
                        return
                    }
                    if (!requirementsMonitor.schedule(currentRequirements, packageName, DownloadService.ACTION_RESTART)) {
                        return
                    }
                } catch (e: RuntimeException) {
                    // Keep running when the restart can't be scheduled.
                    return
                }
            } else {
                // Not waiting means an earlier restart job is no longer needed.
                requirementsMonitor?.cancel()
            }

            val stopSelfResultSucceeded: Boolean
            // Below Android P after the task was removed, stopSelf is used without a start id and
            // counted as success.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && taskRemoved) {
                stopSelf()
                stopSelfResultSucceeded = true
            } else {
                // Returns false when a newer start id was delivered, so a start arriving in
                // between keeps the service alive.
                stopSelfResultSucceeded = stopSelfResult(startId)
            }

            // Only a successful stop marks the service as stopping, drops the pending check and
            // leaves the foreground.
            if (stopSelfResultSucceeded) {
                stopRequested = true
                mainHandler.removeCallbacks(stopCheckTask)
                leaveForeground()
            }
        }
    }

    private val notificationFactory = lazy {
        DownloadNotificationHelper(this, "download_channel")
    }

    /**
     * Always queues a cancel, so a notification posted through updateNotification is removed even
     * when not in the foreground.
     */
    fun leaveForeground() {
        if (foreground) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
        updateNotification(null)
        foreground = false
    }

    override fun onCreate() {
        super.onCreate()
        // Notification channels exist only from API 26; this runs before onStartCommand builds the
        // foreground notification.
        if (Util.SDK_INT >= 26) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            Rw.l()
            notificationManager.createNotificationChannel(
                Rw.B(getString(R.string.exo_download_notification_channel_name)),
            )
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Clearing stopRequested lets a start that arrives after a stop request bring the service
        // back; starting stays true until the action is queued.
        this.startId = startId
        started = true
        stopRequested = false
        starting = true

        val intentAction = intent?.action
        // A null intent, as on a sticky restart by the system, is treated as init.
        val action: DownloadServiceAction = if (intent == null || intentAction == null) {
            InitAction
        } else when (intentAction) {
            DownloadService.ACTION_INIT -> InitAction

            DownloadService.ACTION_ADD_DOWNLOAD -> {
                val downloadRequest = IntentCompat.getParcelableExtra(
                    intent,
                    "download_request",
                    DownloadRequest::class.java,
                )
                // An add without a parcelable request is ignored; a missing stop_reason defaults
                // to 0.
                if (downloadRequest != null) {
                    AddDownloadAction(
                        downloadRequest,
                        intent.getIntExtra("stop_reason", 0),
                    )
                } else {
                    IgnoredAction
                }
            }

            // A remove without content_id is ignored.
            DownloadService.ACTION_REMOVE_DOWNLOAD ->
                intent.getStringExtra("content_id")
                    ?.let(::RemoveDownloadAction)
                    ?: IgnoredAction

            DownloadService.ACTION_SET_STOP_REASON -> {
                // A stop reason is required, while content_id may be null and is passed on as is.
                if (intent.hasExtra("stop_reason"))
                    SetStopReasonAction(
                        intent.getStringExtra("content_id"),
                        intent.getIntExtra("stop_reason", 0),
                    )
                else
                    IgnoredAction
            }

            DownloadService.ACTION_RESUME_DOWNLOADS ->
                ResumeDownloadsAction

            DownloadService.ACTION_PAUSE_DOWNLOADS ->
                PauseDownloadsAction

            // A restart from the scheduler is handled like init, so it ends by resuming downloads
            // when in the foreground.
            DownloadService.ACTION_RESTART ->
                InitAction

            else -> IgnoredAction
        }

        val foregroundStarted = try {
            val notification = buildNotification()
            // Data sync type on API 29 and up, 0 below.
            val foregroundServiceType =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else 0
            ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, foregroundServiceType)
            // Also posted through the queue, so later updates and cancels follow the same ordered
            // path.
            updateNotification(notification)
            true
        } catch (e: RuntimeException) {
            // A not-allowed exception on API 31+ becomes StartTimedOut or StartNotAllowed, a
            // SecurityException becomes StartSecurityDenied, and any other RuntimeException is
            // rethrown.
            val failure = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e is ForegroundServiceStartNotAllowedException) {
                // Walk the cause chain looking for a foreground time limit message.
                run {
                    val seen = HashSet<Throwable>()
                    var cause: Throwable? = e
                    // seen.add returns false on a repeat, so a cause chain that loops ends the
                    // walk.
                    while (cause != null && seen.add(cause)) {
                        val message = cause.message
                        if (message != null && ForegroundStartErrors.timeoutMessagePattern.a(message)) {
                            return@run StartTimedOut
                        }
                        cause = cause.cause
                    }
                    StartNotAllowed
                }
            } else if (e is SecurityException) {
                StartSecurityDenied
            } else {
                throw e
            }
            ForegroundStartStatus.failure.value = failure
            false
        }

        // A successful start clears the published failure and removes the stored timeout
        // timestamp.
        if (foregroundStarted) {
            foreground = true
            ForegroundStartStatus.failure.value = null
            applicationContext.applicationContext
                .getSharedPreferences("offline_download_foreground_budget", Context.MODE_PRIVATE)
                .edit()
                .remove("last_datasync_timeout_at_millis")
                .apply()
        }

        try {
            downloadManager.addListener(downloadListener)
            // Paused before the task runs, so nothing downloads while the service is not in the
            // foreground.
            if (!foregroundStarted) {
                DownloadPauseController.setPaused(downloadManager, true)
            }

            // Handle the action.
            val foregroundStartQueue = foregroundStarts.value
            val task: suspend () -> Unit = { handleAction(this, action, foregroundStarted) }
            val onDone = { refreshNotification() }
            // Counted before sending so stopIfIdle sees the task at once; the count is undone if
            // the send fails, so a rejected task cannot hold the service alive.
            foregroundStartQueue.pendingCount.incrementAndGet()
            if (foregroundStartQueue.channel.trySend(ForegroundStartTask(task, onDone)).isFailure) {
                foregroundStartQueue.pendingCount.decrementAndGet()
            }
        } finally {
            // Runs even if adding the listener throws, so starting never stays true.
            starting = false
        }

        // START_NOT_STICKY tells the system not to recreate the service after this failed start.
        if (!foregroundStarted) {
            shutdown()
            return Service.START_NOT_STICKY
        }

        // Removing before posting leaves at most one pending check, which runs after the current
        // main-thread work.
        mainHandler.removeCallbacks(stopCheckTask)
        mainHandler.post(stopCheckTask)
        stopIfIdle()
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onTaskRemoved(rootIntent: Intent?) {
        taskRemoved = true
        super.onTaskRemoved(rootIntent)
    }

    /**
     * The system reports the foreground time limit; the service shuts down and records
     * StartTimedOut.
     */
    override fun onTimeout(startId: Int) {
        shutdown()
        ForegroundStartStatus.failure.value = StartTimedOut
    }

    override fun onTimeout(startId: Int, fgsType: Int) {
        shutdown()
        ForegroundStartStatus.failure.value = StartTimedOut
    }

    /**
     * Unlike shutdown, also cancels the scope and removes the download listener.
     */
    override fun onDestroy() {
        stopRequested = true
        tracker.stop()
        scope.cancel()
        mainHandler.removeCallbacksAndMessages(null)
        downloadManager.removeListener(downloadListener)
        DownloadPauseController.setPaused(downloadManager, true)
        leaveForeground()
        super.onDestroy()
    }

    private val stopCheckTask = Runnable { stopIfIdle() }

    companion object {
        private const val NOTIFICATION_ID = 4801

        /**
         * Companion-level, so one queue is shared by all service instances in the process.
         */
        private val notifier = lazy {
            NotificationQueue()
        }

        private val foregroundStarts = lazy {
            ForegroundStartQueue()
        }

        /**
         * Applies the action, then resumes downloads only if the foreground start worked, no stop
         * is requested, and the action is neither pause nor ignored. For example, an add in the
         * foreground ends unpaused, while a pause stays paused.
         */
        suspend fun handleAction(service: MovieBoxDownloadService, action: DownloadServiceAction, foregroundStart: Boolean) {
            when (action) {
                is AddDownloadAction -> {
                    service.downloadManager.addDownload(action.request, action.stopReason)
                }
                is RemoveDownloadAction -> {
                    // Looks in current downloads first, then in the index on IO; an IOException
                    // gives null, but removeDownload still runs.
                    val download: Download? = service.downloadManager.currentDownloads
                        .firstOrNull { it.request.id == action.contentId }
                        ?: try {
                            val downloadIndex = service.downloadManager.downloadIndex
                            withContext(Dispatchers.IO) { downloadIndex.getDownload(action.contentId) }
                        } catch (e: IOException) {
                            null
                        }
                    if (download != null) {
                        // Only a completed download is reported with true; queued, stopped,
                        // downloading and failed report false, and other states report nothing.
                        when (download.state) {
                            Download.STATE_QUEUED, Download.STATE_STOPPED, Download.STATE_DOWNLOADING ->
                                DownloadRemovals.onRemoved(action.contentId, false)
                            Download.STATE_COMPLETED ->
                                DownloadRemovals.onRemoved(action.contentId, true)
                            Download.STATE_FAILED ->
                                DownloadRemovals.onRemoved(action.contentId, false)
                        }
                    }
                    service.downloadManager.removeDownload(action.contentId)
                }
                is SetStopReasonAction -> {
                    service.downloadManager.setStopReason(action.contentId, action.stopReason)
                }
                PauseDownloadsAction -> {
                    DownloadPauseController.setPaused(service.downloadManager, true)
                }
                // No direct effect; any resume comes from the shared tail below.
                ResumeDownloadsAction, InitAction, IgnoredAction -> {}
            }
            if (!foregroundStart) return
            if (service.stopRequested || action == PauseDownloadsAction || action == IgnoredAction) return
            DownloadPauseController.setPaused(service.downloadManager, false)
        }
    }
}
