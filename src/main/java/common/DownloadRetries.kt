/*
 * Holds retry bookkeeping for the download service and process-wide download registries.
 * RetryLoopTask joins the previous loop's job before reporting its end, so loops run one after
 * another; the remaining objects hold concurrent sets, counters and a removal map that any thread
 * can update.
 */
package common

import com.community.newroom.data.download.MovieBoxDownloadService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation

/** The service's retry loop: its job, whether one runs and how many retries wait. */
class DownloadRetryHelper(private val service: MovieBoxDownloadService) {
    @JvmField
    var job: Job? = null

    @JvmField
    @Volatile
    var active = false

    @JvmField
    val pendingRetries = AtomicInteger()

    fun stop() {
        // Clears active even when there is no job to cancel.
        job?.cancel(null)
        active = false
    }

    /** A loop that ended may leave the service idle: it checks again on the main thread. */
    fun loopEnded() {
        active = false
        // Removing before posting keeps at most one stop check queued however often loops end.
        service.mainHandler.removeCallbacks(service.stopSelfRunnable)
        service.mainHandler.post(service.stopSelfRunnable)
    }
}

/** One retry loop. Nothing shows what it retries: it waits for the loop before it and ends. */
class RetryLoopTask(private val previous: Job?, private val helper: DownloadRetryHelper, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // join returns once the previous job completes, including by cancellation; a null previous
        // means no wait.
        previous?.join()
        helper.loopEnded()
    }
}

object DownloadRetries {
    @JvmField
    val retryingContentIdentifiers: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()
}

object DownloadOperations {
    @JvmField
    val pendingCount = AtomicInteger()
}

object DownloadControl {
    /** The download operation under way; read only, nothing sets it. */
    @JvmField
    @Volatile
    var activeOperation: Any? = null

    @JvmStatic
    fun setDownloadsPaused(manager: OfflineDownloadManager, paused: Boolean) = manager.setDownloadsPaused(paused)
}

object DownloadRemovalTracker {
    /** Each removed content id with whether its download had completed. */
    @JvmField
    val removed = ConcurrentHashMap<String, Boolean>()

    @JvmStatic
    fun onRemoved(id: String, completed: Boolean) {
        // Removing the same id again overwrites the earlier completed flag.
        removed[id] = completed
    }
}

object ContentIds {
    /** Nothing shows a rule, so an id stays as it is. */
    @JvmStatic
    fun normalize(id: String) = id
}
