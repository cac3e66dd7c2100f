/*
 * Supplies the download service's parts: an index-selected factory for its lazy fields, a listener
 * that refreshes the foreground notification, a runnable for the stop check, and notification
 * channel helpers. The builder and the created channel share DOWNLOAD_CHANNEL_ID, so notifications
 * built here go to that channel.
 */
package common

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.community.newroom.data.download.MovieBoxDownloadService

/** Builds the parts that MovieBoxDownloadService's lazies ask for, by index. */
class DownloadServiceLazy(private val service: MovieBoxDownloadService, private val index: Int) : () -> Any {
    override fun invoke(): Any = when (index) {
        0 -> DownloadNotificationHelper(service)
        1 -> DownloadRetryHelper(service)
        // Index 2 returns the process-wide manager, shared across service instances; the other
        // indices build a new object per call.
        2 -> OfflineDownloadManager.getInstance(service)
        3 -> JobDownloadScheduler(service, 1)
        // No line reads the requirements lazy (4), so nothing shows what it is.
        else -> throw UnsupportedOperationException("Nothing is built for index $index")
    }
}

/** Hears every change of the download manager and hands it to the service. */
class ServiceDownloadListener(private val service: MovieBoxDownloadService) {
    fun onDownloadsChanged() = MovieBoxDownloadService.refreshForegroundNotification(service)
}

/** The service's posted stop check (index 8, the only one used). */
class ServiceRunnable(private val index: Int, private val service: MovieBoxDownloadService) : Runnable {
    override fun run() = service.stopIfIdle()
}

object NotificationChannels {
    const val DOWNLOAD_CHANNEL_ID = "download_channel"

    /** Nothing shows what is prepared here. */
    @JvmStatic
    fun prepare() {
    }

    @JvmStatic
    fun createDownloadChannel(name: String) =
        NotificationChannel(DOWNLOAD_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW)
}

class DownloadNotificationHelper(context: Context) {
    @JvmField
    val builder = NotificationCompat.Builder(context, NotificationChannels.DOWNLOAD_CHANNEL_ID)
}
