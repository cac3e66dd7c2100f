/*
 * Loads the offer through the activity and shows it only when non-null; the finally clears
 * updateCheckStarted even if loading or showing throws or the coroutine is cancelled.
 */
package AB

import com.community.newroom.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** One update check: shows the offer the update configuration holds, then lets later checks run. */
class UpdateCheckTask(private val activity: MainActivity, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val offer = activity.loadUpdateOffer()
            if (offer != null) activity.showUpdateOffer(offer)
        } finally {
            activity.updateCheckStarted = false
        }
    }
}
