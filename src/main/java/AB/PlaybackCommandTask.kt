/*
 * The coroutine body for the playback service. It takes elements from
 * service.commandChannel.channel one at a time and returns only when that channel is closed.
 */
package AB

import com.community.newroom.ui.component.VideoBackgroundPlaybackService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** The playback job: takes the service's wake-ups until its command channel is closed. */
class PlaybackCommandTask(private val service: VideoBackgroundPlaybackService, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The loop suspends while the channel is empty. Cancelling the running coroutine ends the
        // loop with a CancellationException.
        for (wake in service.commandChannel.channel) {
            // No line shows what a wake-up does beyond being taken.
        }
    }
}
