/*
 * Describes a release, a closed set of download states, and the coroutine that drives a manager's
 * download for a service. The task runs the blocking download so coroutine cancellation interrupts
 * it, then drops the foreground notification and stops the service.
 */
package AB

import android.app.Service
import androidx.core.app.NotificationManagerCompat
import com.community.newroom.update.download.AppUpdateDownloadService
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runInterruptible

/** An app release to install: its version, the URL of its file and the file's SHA-256 (hex). */
class UpdateRelease(@JvmField val version: String, @JvmField val url: String, @JvmField val sha256: String)

/** The state of the app update download. */
sealed interface UpdateDownloadState

/** Bytes downloaded so far, of totalBytes (0 or less when the size is unknown). */
data class DownloadProgress(@JvmField val downloadedBytes: Long, @JvmField val totalBytes: Long) : UpdateDownloadState

object DownloadVerifying : UpdateDownloadState

data class DownloadFinished(@JvmField val file: File) : UpdateDownloadState

data class DownloadFailed(@JvmField val error: Throwable) : UpdateDownloadState

data class DownloadInterrupted(@JvmField val release: UpdateRelease?, @JvmField val file: File?) : UpdateDownloadState

/**
 * The update service's download: runs the manager's download, reposting the service's notification
 * for each state, then leaves the foreground and stops the service.
 */
class UpdateDownloadTask(
    private val manager: ApplicationUpdateManager,
    private val service: AppUpdateDownloadService,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Storing the job on the manager lets code that holds the manager cancel this download.
        manager.downloadJob = scope.coroutineContext[Job]
        val notifications = NotificationManagerCompat.from(service)
        runInterruptible {
            // States reported after the scope is cancelled are dropped; the fixed id makes each
            // notification replace the previous one.
            manager.download(service) { state ->
                if (scope.isActive) notifications.notify(2717, service.buildNotification(state))
            }
        }
        // Reached only when download returns; an exception or cancellation propagates and skips
        // both calls.
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
        service.stopSelf()
    }
}
