/*
 * Startup steps written as suspend functions over a CoroutineScope, so a launcher can run each one
 * as a coroutine body. The coordinator runs the four initializers held in resolverConfig one after
 * another. The routing tasks refresh the client routing configuration or fetch its document. The
 * advertising task refreshes the identifier.
 */
package AB

import com.community.newroom.MovieBoxApplication
import kotlinx.coroutines.CoroutineScope
import shared.ApiResult

/** Runs the startup tasks the application put in resolverConfig, in slot order. */
class StartupCoordinatorTask(val application: MovieBoxApplication, continuation: Any?) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs on whatever context the caller's coroutine uses; nothing here switches dispatcher.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val tasks = application.resolverConfig
        // Each slot must be an Initializer, or the cast throws and later slots never run; the
        // slots run one at a time, so a slow one delays the rest.
        for (task in listOf(tasks.primary, tasks.secondary, tasks.guard, tasks.derived)) {
            (task as Initializer).initialize()
        }
    }
}

class RoutingRefreshTask(val application: MovieBoxApplication, val api: MovieBoxApi, continuation: Any?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        application.refreshClientRoutingConfiguration(api, application.clientRoutingConfigurationManager)
    }
}

class FetchClientRoutingDocument(val api: MovieBoxApi, continuation: Any?) :
    suspend (CoroutineScope) -> ApiResult<ClientRoutingDocument> {
    override suspend fun invoke(scope: CoroutineScope) = api.fetchClientRoutingDocument()
}

class AdvertisingIdentifierRefresh(val provider: AdvertisingIdentifierProvider, continuation: Any?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        provider.refresh()
    }
}

class ApplicationWarmUp(val application: MovieBoxApplication, continuation: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {}
}

class BackgroundWarmUp(val index: Int, continuation: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {}
}

class ApiWarmUpTask(val api: MovieBoxApi, continuation: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {}
}

class ResolverRefreshTask(val updates: ResolverUpdates, val killSwitch: ResolverKillSwitch, continuation: Any?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {}
}

class CatalogRefreshTask(val application: MovieBoxApplication, continuation: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {}
}

class ResolverScriptFetch(val index: Int, continuation: Any?)
