/*
 * One manager per application keeps the live downloads, a map of running tasks, and the pause and
 * requirement state. Handler messages and the public setters change state and call update, which
 * reconciles each download with those conditions and starts or cancels one thread per download.
 * Threads never edit the list: they post progress and results back to the handler, and each state
 * change is written to the index store.
 */
package common

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.concurrent.thread

/**
 * The process's offline downloads: each request's uri is fetched over HTTP into the app's files, one
 * task per download. State changes happen on the main thread; every one is told to the listeners.
 * Downloads run only while not paused and while the requirements are met.
 */
class OfflineDownloadManager private constructor(private val context: Context) {
    /** The downloads under way (queued, stopped, downloading, removing). */
    @JvmField
    val downloads: MutableList<OfflineDownload> = ArrayList()

    @JvmField
    val listeners: MutableCollection<ServiceDownloadListener> = CopyOnWriteArraySet()

    /** Message 7 adds request obj with stop reason arg1; 4 sets stop reason arg1 on id obj (null: all). */
    @JvmField
    val handler = Handler(Looper.getMainLooper()) { message ->
        when (message.what) {
            // Message 7 adds only a new id and applies the stop reason either way, so resending an
            // existing id just updates its reason.
            7 -> add(message.obj as OfflineDownloadRequest, message.arg1)
            4 -> setStopReason(message.obj as String?, message.arg1)
        }
        pendingMessages--
        update()
        true
    }

    @JvmField
    var pendingMessages = 0

    @JvmField
    var activeTaskCount = 0

    @JvmField
    var waitingForRequirements = false

    /**
     * Starts paused, so nothing downloads until setDownloadsPaused(false) is called.
     */
    @JvmField
    var downloadsPaused = true

    @JvmField
    val requirementsMonitor = RequirementsMonitor(context, DownloadRequirements(1)) {
        notMetRequirements = it
        update()
    }

    @JvmField
    var notMetRequirements: Int = requirementsMonitor.notMetRequirements()

    private val directory = File(context.filesDir, "offline_downloads")

    @JvmField
    val downloadIndex = DownloadIndexStore(File(directory, "index"))

    private val client = OkHttpClient()
    private val tasks = HashMap<String, Task>()

    init {
        // Read back at start: what was under way is queued again, completed and failed ones stay in the index.
        for (download in runCatching { downloadIndex.readAll() }.getOrDefault(emptyList())) {
            // Queued again from state 2, a download is fetched from its first byte, because fetch
            // rewrites the file.
            if (download.state == 2) download.state = 0
            if (download.state != 3 && download.state != 4) downloads.add(download)
        }
    }

    /**
     * Ids are URL-encoded for file names: an id a/b becomes the file a%2Fb in this folder.
     */
    fun file(request: OfflineDownloadRequest) = File(directory, URLEncoder.encode(request.id, "UTF-8"))

    fun removeListener(listener: ServiceDownloadListener) {
        listeners.remove(listener)
    }

    fun setDownloadsPaused(paused: Boolean) {
        downloadsPaused = paused
        update()
    }

    fun removeDownload(id: String) {
        val download = downloads.firstOrNull { it.request.id == id }
            ?: (runCatching { downloadIndex.getDownload(id) }.getOrNull() ?: return).also { downloads.add(it) }
        download.state = 5
        downloadIndex.put(download)
        update()
    }

    private fun add(request: OfflineDownloadRequest, stopReason: Int) {
        if (downloads.none { it.request.id == request.id }) {
            downloads.add(OfflineDownload(request, 0, stopReason))
        }
        setStopReason(request.id, stopReason)
    }

    private fun setStopReason(id: String?, stopReason: Int) {
        for (download in downloads) {
            if (id != null && download.request.id != id) continue
            download.stopReason = stopReason
            // Only queued (0) and stopped (1) switch here; a running download keeps state 2 until
            // update sees the reason and stops it.
            if (download.state == 0 || download.state == 1) download.state = if (stopReason != 0) 1 else 0
            downloadIndex.put(download)
        }
    }

    /** Starts and stops the tasks the states ask for, then tells the listeners. */
    private fun update() {
        for (download in downloads) {
            val task = tasks[download.request.id]
            // A running download stops when paused, when a requirement is unmet or when it has a
            // stop reason, returning to stopped (1) with a reason and queued (0) without.
            if (download.state == 2 && (downloadsPaused || notMetRequirements != 0 || download.stopReason != 0)) {
                // cancel only flags the task; its thread still posts finished, which leaves the
                // state set here untouched.
                task?.cancel()
                download.state = if (download.stopReason != 0) 1 else 0
                downloadIndex.put(download)
            } else if (download.state == 0 && !downloadsPaused && notMetRequirements == 0 && task == null) {
                download.state = 2
                download.progress.bytesDownloaded = 0
                download.progress.percentDownloaded = -1f
                downloadIndex.put(download)
                start(Task(download, false))
            } else if (download.state == 5) {
                // A running fetch is cancelled first; once it reports finished, the next update
                // finds no task and starts the deleting one.
                if (task == null) start(Task(download, true)) else if (!task.removing) task.cancel()
            }
        }
        // Example: not paused, no network (bit 1 unmet) and one queued download give true; pausing
        // makes it false.
        waitingForRequirements = !downloadsPaused && notMetRequirements != 0 && downloads.any { it.state == 0 }
        for (listener in listeners) listener.onDownloadsChanged()
    }

    private fun start(task: Task) {
        tasks[task.download.request.id] = task
        activeTaskCount++
        thread { task.run() }
    }

    private fun finished(task: Task, succeeded: Boolean) {
        val download = task.download
        activeTaskCount--
        tasks.remove(download.request.id)
        // A removal task drops the download from list and index whatever its delete result.
        if (task.removing) {
            downloads.remove(download)
            downloadIndex.remove(download.request.id)
        } else if (!task.canceled) {
            // Completed (3) and failed (4) downloads leave the live list but stay in the index.
            download.state = if (succeeded) 3 else 4
            downloads.remove(download)
            downloadIndex.put(download)
        }
        update()
    }

    private inner class Task(val download: OfflineDownload, val removing: Boolean) {
        @Volatile
        var canceled = false

        @Volatile
        private var call: Call? = null

        fun cancel() {
            canceled = true
            // Cancelling the OkHttp call makes a blocked execute or read throw, so the thread ends
            // and run reports failure.
            call?.cancel()
        }

        fun run() {
            val file = file(download.request)
            val succeeded = try {
                if (removing) file.delete() || !file.exists() else fetch(file)
            } catch (e: Exception) {
                // A transfer error or an address OkHttp can't take fails the download.
                false
            }
            handler.post { finished(this, succeeded) }
        }

        private fun fetch(file: File): Boolean {
            val call = client.newCall(Request.Builder().url(download.request.uri).build())
            this.call = call
            call.execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) return false
                val length = body.contentLength()
                file.parentFile?.mkdirs()
                val input = body.byteStream()
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var total = 0L
                    var reported = -1L
                    while (!canceled) {
                        val read = input.read(buffer)
                        if (read < 0) return true
                        output.write(buffer, 0, read)
                        total += read
                        val bytes = total
                        val percent = if (length > 0) bytes * 100f / length else -1f
                        // Progress is told once per whole percent, or per MiB while the length is unknown.
                        val step = if (length > 0) percent.toLong() else bytes shr 20
                        // Example: with length 200,000, totals 8,192 and 9,000 give 4.096% and
                        // 4.5%, both step 4, so only the first posts; with no length the step is
                        // total ÷ 1,048,576 rounded down.
                        if (step == reported) continue
                        reported = step
                        handler.post {
                            // Progress posted before cancel but handled after it is dropped, so a
                            // stopped download's figures no longer change.
                            if (!canceled) {
                                download.progress.bytesDownloaded = bytes
                                download.progress.percentDownloaded = percent
                                update()
                            }
                        }
                    }
                }
            }
            return false
        }
    }

    companion object {
        private var instance: OfflineDownloadManager? = null

        /** One manager per process (its application), outliving the service. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): OfflineDownloadManager {
            val application = context.applicationContext
            // Synchronized, so concurrent callers share one instance; a context whose application
            // context differs from the stored one gets a new manager, which replaces it.
            return instance?.takeIf { it.context === application }
                ?: OfflineDownloadManager(application).also { instance = it }
        }
    }
}
