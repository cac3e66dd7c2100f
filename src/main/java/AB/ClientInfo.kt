/*
 * Builds and serializes the client description sent to the API. create fills the package name,
 * device id, platform, brand, model and advertising id, and leaves versions and options at their
 * defaults. The device id is read from private preferences; only when it is absent is a random
 * UUID generated and stored, so later calls return the same id. copyWithDefaults rebuilds a
 * ClientInfo, choosing each field by a bitmask.
 */
package AB

import android.content.Context
import android.os.Build
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** What the app tells the API about itself and the device; sent as JSON in the X-Client-Info header. */
@Serializable
data class ClientInfo(
    val packageName: String? = null,
    val versionName: String? = null,
    val versionCode: Int = 0,
    val deviceId: String? = null,
    val installIdHash: String? = null,
    val platform: String? = null,
    val brand: String? = null,
    val model: String? = null,
    val advertisingId: String? = null,
    val option1: String? = null,
    val option2: String? = null,
    val releaseTag: String? = null,
    val option3: String? = null,
    val option4: String? = null,
    val option5: String? = null,
    val option6: String? = null,
    val option7: String? = null,
    val option8: String? = null,
) {
    /**
     * Fields still at their defaults are left out of the JSON, since the default Json does not
     * encode defaults.
     */
    fun headerValue(): String = Json.encodeToString(serializer(), this)

    companion object {
        private const val PREFERENCES = "moviebox_device"

        fun create(context: Context, platform: String? = null, advertisingIdentifier: String?): ClientInfo =
            ClientInfo(
                packageName = context.packageName,
                deviceId = readDeviceIdentifier(context) ?: generateDeviceIdentifier(context),
                platform = platform,
                brand = Build.BRAND,
                model = Build.MODEL,
                advertisingId = advertisingIdentifier,
            )

        fun readDeviceIdentifier(context: Context): String? =
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("device_id", null)

        fun generateDeviceIdentifier(context: Context): String {
            val identifier = UUID.randomUUID().toString()
            // commit writes synchronously, so the id is on disk before it is returned.
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("device_id", identifier).commit()
            return identifier
        }

        // Trims, then maps an empty result to null: " ab " gives "ab", and "   " gives null.
        fun normalizeDeviceIdentifier(identifier: String?): String? = identifier?.trim()?.takeIf { it.isNotEmpty() }

        /** Kotlin's copy with a mask: a set bit keeps the old value of that field. */
        fun copyWithDefaults(
            old: ClientInfo, packageName: String?, versionName: String?, versionCode: Int, deviceId: String?,
            installIdHash: String?, platform: String?, brand: String?, model: String?, advertisingId: String?,
            option1: String?, option2: String?, releaseTag: String?, option3: String?, option4: String?,
            option5: String?, option6: String?, option7: String?, option8: String?, mask: Int,
        ): ClientInfo {
            // Example: mask 0b101 keeps the old packageName (bit 0) and versionCode (bit 2) and
            // takes the new value for every other field.
            fun <T> pick(bit: Int, oldValue: T, newValue: T): T = if (mask and (1 shl bit) != 0) oldValue else newValue
            // Arguments are positional, so bit n must match the n-th constructor parameter;
            // reordering the fields would shift the mask.
            return ClientInfo(
                pick(0, old.packageName, packageName), pick(1, old.versionName, versionName),
                pick(2, old.versionCode, versionCode), pick(3, old.deviceId, deviceId),
                pick(4, old.installIdHash, installIdHash), pick(5, old.platform, platform),
                pick(6, old.brand, brand), pick(7, old.model, model), pick(8, old.advertisingId, advertisingId),
                pick(9, old.option1, option1), pick(10, old.option2, option2), pick(11, old.releaseTag, releaseTag),
                pick(12, old.option3, option3), pick(13, old.option4, option4), pick(14, old.option5, option5),
                pick(15, old.option6, option6), pick(16, old.option7, option7), pick(17, old.option8, option8),
            )
        }
    }
}

object BuildTags {
    /** The launch time in microseconds, then three random digits. */
    fun combine(random: Int, micros: Long): Long = micros * 1_000L + random

    /**
     * Base 36 uses digits and lowercase letters: 35 formats as "z", 36 as "10", and a negative tag
     * gets a leading minus.
     */
    fun format(tag: Long): String = tag.toString(36)
}

/** Renders one byte as two lowercase hex digits. */
class ByteFormatter(val index: Int) : (Byte) -> CharSequence {
    /**
     * For a Byte, %x prints the unsigned value, so -1 gives "ff" and 10 gives "0a".
     */
    override fun invoke(value: Byte): CharSequence = "%02x".format(value)
}
