/*
 * Implements a suspend function over a CoroutineScope that holds the application in a plain JVM
 * field. Invoking it completes at once, without suspending.
 */
package AB

import com.community.newroom.MovieBoxApplication
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Index-only: no line shows what a language refresh reloads, so it holds the application and does nothing. */
class LanguageRefreshTask(@JvmField val application: MovieBoxApplication, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
    }
}
