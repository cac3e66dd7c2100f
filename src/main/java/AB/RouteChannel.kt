package AB

import kotlinx.coroutines.channels.Channel

/** Routes sent to the running UI. */
class RouteChannel(@JvmField val channel: Channel<String>) {
    /** Sends route without waiting; false when the channel takes no more. */
    fun offer(route: String): Boolean = channel.trySend(route).isSuccess
}
