/*
 * Keeps the resolver scripts and checks kill switch payloads against signing keys.
 * ResolverScriptStore reads the names in the manifest and loads each script from the directory,
 * falling back to the bundled copy. KillSwitchVerifier accepts a payload only when one of its keys
 * signed it. ResolverKillSwitch gathers the api, the store, the lock, the verifier and the atomic
 * state; all of these are lateinit, so each must be assigned before any read. The small classes at
 * the end carry a version, a failure kind, a payload or an error.
 */
package AB

import android.util.Base64
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.security.PublicKey
import java.security.Signature
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/** The resolver scripts on disk, the bundled manifest (a JSON list of script names) and a reader for bundled scripts. */
class ResolverScriptStore(val directory: File, val manifest: String, val bundledReader: (String) -> Any?) {
    /**
     * Unknown keys are skipped, so extra fields in a payload do not fail decoding.
     */
    val json = Json { ignoreUnknownKeys = true }

    /** Reads UTF-8 text strictly: bytes that are not UTF-8 fail the read. */
    fun fileReader(file: File): String =
        InputStreamReader(FileInputStream(file), Charsets.UTF_8.newDecoder()).use { it.readText() }

    /** Each script the manifest names, from the directory when it is there, else the bundled one. */
    fun loadScripts(): Map<String, ByteArray> {
        // A manifest that is not a JSON list of strings yields no names and so an empty map, not
        // an error.
        val names = runCatching { json.decodeFromString(ListSerializer(String.serializer()), manifest) }.getOrDefault(emptyList())
        return names.mapNotNull { name ->
            val file = File(directory, name)
            // Any failure drops that one script silently, such as an unreadable file or a reader
            // that answers null or something other than a ByteArray.
            val script = runCatching { if (file.isFile) file.readBytes() else bundledReader(name) as ByteArray }.getOrNull()
            script?.let { name to it }
        }.toMap()
    }
}

/** A kill switch payload: its version and the base64 signature over the payload without the signature field. */
@Serializable
data class ResolverKillSwitchConfig(val version: Long, val signature: String? = null)

/**
 * Reading any field before it is assigned throws UninitializedPropertyAccessException.
 */
class ResolverKillSwitch {
    lateinit var api: MovieBoxApi
    lateinit var scriptStore: ResolverScriptStore
    lateinit var fetcher: Any
    lateinit var mutex: Mutex
    lateinit var verifier: KillSwitchVerifier
    lateinit var activeConfig: AtomicReference<ResolverKillSwitchConfig?>
    lateinit var storageError: AtomicReference<String?>
    lateinit var storageFailed: AtomicBoolean
    lateinit var scripts: AtomicReference<Map<String, ByteArray>>
}

/** The app's trusted kill switch signing keys. None is known, so none is held and no payload verifies. */
object KillSwitchKeys : List<PublicKey> by emptyList()

/** A payload verifies when one of the keys signed (SHA256withECDSA) its JSON object without the signature field. */
class KillSwitchVerifier(val keys: List<PublicKey>) {
    fun verify(config: ResolverKillSwitchConfig, payload: String): Boolean =
        runCatching {
            // A missing signature answers false at once; malformed base64 throws, which also gives
            // false.
            val signature = Base64.decode(config.signature ?: return false, Base64.DEFAULT)
            // The signed bytes are the payload re-serialized as compact JSON without the
            // signature, not its raw text, so the signer must sign that same form; a payload that
            // is not a JSON object gives false.
            val signed = JsonObject(Json.parseToJsonElement(payload).jsonObject - "signature").toString().toByteArray()
            // One matching key is enough; an empty key list always gives false.
            keys.any { key ->
                Signature.getInstance("SHA256withECDSA").run {
                    initVerify(key)
                    update(signed)
                    verify(signature)
                }
            }
        }.getOrDefault(false)
}

enum class KillSwitchFailure { InvalidVersionMetadata, MissingPayload, MalformedPayload }

object KillSwitchAbsent

class KillSwitchCorrupt(val version: Long?, val failure: KillSwitchFailure)

class KillSwitchUnavailable(val version: Long?)

class KillSwitchStored(val payload: String, val config: ResolverKillSwitchConfig, val version: Long)

class KillSwitchLoadResult(val config: ResolverKillSwitchConfig? = null, val error: String? = null)
