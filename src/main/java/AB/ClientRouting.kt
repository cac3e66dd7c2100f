/*
 * Decides which routing configuration the client uses. A stored last-known-good document is
 * decoded and validated once, when the manager is built, and becomes active; otherwise the default
 * does. A local override, when set, wins on every read, and all accessors go through current(), so
 * they agree.
 */
package AB

import android.content.SharedPreferences
import java.util.concurrent.atomic.AtomicReference
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** The routing document as the API serves it; absent fields take the default configuration's values. */
@Serializable
data class ClientRoutingDocument(
    val version: Long = 0,
    val fallbackApi: Boolean? = null,
    val mediaResolutionPolicies: Map<String, String>? = null,
)

data class ClientRoutingConfiguration(
    val version: Long,
    val fallbackApi: Boolean,
    val mediaResolutionPolicies: Map<String, String>,
)

object DefaultClientRouting {
    val configuration = ClientRoutingConfiguration(0, false, emptyMap())
}

object ClientRoutingValidator {
    /** A document is valid with a version of at least 1 and no blank policy name or value. */
    fun validate(document: ClientRoutingDocument, defaults: ClientRoutingConfiguration): ClientRoutingConfiguration? {
        // A document without policies takes the defaults' policies, which are then checked as
        // well.
        val policies = document.mediaResolutionPolicies ?: defaults.mediaResolutionPolicies
        // Example: version 0 fails even with good policies, and version 3 fails too if a policy's
        // value is a single space.
        if (document.version < 1 || policies.any { (name, value) -> name.isBlank() || value.isBlank() }) {
            return null
        }
        return ClientRoutingConfiguration(document.version, document.fallbackApi ?: defaults.fallbackApi, policies)
    }
}

class ClientRoutingConfigurationStore(val preferences: SharedPreferences)

/**
 * The routing configuration in force: a local override when one is set, else the active one, which
 * starts from the last known good document stored, or the default.
 */
class ClientRoutingConfigurationManager(
    val defaultConfiguration: ClientRoutingConfiguration,
    val store: ClientRoutingConfigurationStore,
) {
    /**
     * ignoreUnknownKeys lets a stored document with extra fields still decode.
     */
    val json = Json { ignoreUnknownKeys = true }
    @Volatile var localOverride: ClientRoutingConfiguration? = null
    /**
     * Decided once, at construction; later edits to the stored document do not reach it.
     */
    val activeConfiguration = AtomicReference(storedConfiguration() ?: defaultConfiguration)

    private fun storedConfiguration(): ClientRoutingConfiguration? =
        runCatching {
            // runCatching is inline, so this return leaves storedConfiguration with null, and no
            // stored document means the default.
            val stored = store.preferences.getString("last_known_good_document", null) ?: return null
            ClientRoutingValidator.validate(json.decodeFromString(ClientRoutingDocument.serializer(), stored), defaultConfiguration)
        }.getOrNull()

    /**
     * The override is read afresh each call, so setting or clearing it takes effect on the next
     * read.
     */
    private fun current(): ClientRoutingConfiguration = localOverride ?: activeConfiguration.get()

    fun currentMediaResolutionPolicies(): Map<String, String> = current().mediaResolutionPolicies

    fun currentFallbackApi(): Boolean = current().fallbackApi

    fun currentRoutingSnapshot(): ClientRoutingConfiguration = current()
}
