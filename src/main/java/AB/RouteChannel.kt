package AB

import kotlinx.coroutines.channels.Channel

/** Values sent to a running reader: routes to the UI, wake-ups to a service's job. */
class RouteChannel<T>(@JvmField val channel: Channel<T>) {
    /** Sends value without waiting; false when the channel takes no more. */
    fun offer(value: T): Boolean = channel.trySend(value).isSuccess

    /** Closes the channel; its reader ends once it has taken what was sent. */
    fun close(cause: Throwable?): Boolean = channel.close(cause)
}
