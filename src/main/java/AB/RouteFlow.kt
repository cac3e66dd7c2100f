/*
 * Gives collectors a flow over a route channel.
 */
package AB

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/** The routes of a route channel, as one collector receives them. */
class RouteFlow(channel: RouteChannel<String>) {
    /**
     * Several collectors would split the routes between them, with each route reaching only one.
     */
    @JvmField val flow: Flow<String> = channel.channel.receiveAsFlow()
}
