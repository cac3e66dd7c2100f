/*
 * Maps download requirement bits onto the platform: a job booking that restarts the download
 * service, the job service that sends the restart, and a connectivity receiver that reports which
 * bits are unmet. The same bit values run from the requirements through notMetRequirements to the
 * onChange callback.
 */
package common

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.core.content.ContextCompat
import com.community.newroom.data.download.MovieBoxDownloadService

/** What downloads need: bit 1 a network, bit 2 an unmetered one. */
data class DownloadRequirements(@JvmField val flags: Int)

interface DownloadScheduler

/** Books a job that restarts the download service once the requirements are met. */
class JobDownloadScheduler(private val context: Context, @JvmField val jobId: Int) : DownloadScheduler {
    @JvmField
    val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    fun schedule(requirements: DownloadRequirements, packageName: String): Boolean {
        // Only bit 2 changes the booking: flags 3 asks for an unmetered network, flags 1 for any;
        // rebooking with the same jobId replaces the earlier job.
        val network = if (requirements.flags and 2 != 0) JobInfo.NETWORK_TYPE_UNMETERED else JobInfo.NETWORK_TYPE_ANY
        val job = JobInfo.Builder(jobId, ComponentName(context, DownloadJobService::class.java))
            .setRequiredNetworkType(network)
            .build()
        return jobScheduler.schedule(job) == JobScheduler.RESULT_SUCCESS
    }

    companion object {
        /**
         * 3 is both bits, 1 | 2.
         */
        const val supportedRequirements = 3
    }
}

/** The booked job: starts the download service again. */
class DownloadJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        val intent = Intent(this, MovieBoxDownloadService::class.java)
            .setAction("androidx.media3.exoplayer.downloadService.action.RESTART")
        ContextCompat.startForegroundService(this, intent)
        // false tells the scheduler no work continues, since the restart is handed to the service.
        return false
    }

    /**
     * false asks the scheduler not to reschedule a stopped job.
     */
    override fun onStopJob(params: JobParameters?) = false
}

/** Watches connectivity and tells which of its requirements are not met. */
class RequirementsMonitor(
    private val context: Context,
    @JvmField val requirements: DownloadRequirements,
    private val onChange: (Int) -> Unit,
) : BroadcastReceiver() {
    init {
        // Registering in init makes each monitor receive broadcasts as soon as it is constructed.
        context.registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Suppress("DEPRECATION")
    fun notMetRequirements(): Int {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connected = connectivity.activeNetworkInfo?.isConnected == true
        var notMet = 0
        if (requirements.flags and 1 != 0 && !connected) notMet = notMet or 1
        // Example: flags 3 on a metered connection gives 2, and with no connection 3.
        if (requirements.flags and 2 != 0 && (!connected || connectivity.isActiveNetworkMetered)) notMet = notMet or 2
        return notMet
    }

    override fun onReceive(context: Context, intent: Intent) = onChange(notMetRequirements())
}
