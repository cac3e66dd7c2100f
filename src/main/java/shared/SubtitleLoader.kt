/*
 * Turns remote subtitle tracks into local file URLs by downloading each one into a per-subject
 * folder under the app cache. loadSubtitle fetches on a cache miss or when refresh is set.
 * buildTracks only swaps in a copy that is already cached. Both name the file through cacheFile,
 * so they agree on where a track lives.
 */
package shared

import AB.SharedHttpClient
import android.content.Context
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okio.ByteString.Companion.encodeUtf8

class SubtitleLoaded(val subtitle: SubtitleTrack)

/** Downloads subtitles into the cache folder that SubtitleFileProvider shares. */
class SubtitleLoader(val context: Context) {
    /** Named after the track's id and its URL: ids are unique within one episode's captions only. */
    private fun cacheFile(subjectId: String, track: SubtitleTrack) =
        File(
            File(File(context.cacheDir, "subtitles"), URLEncoder.encode(subjectId, "UTF-8")),
            URLEncoder.encode(track.id, "UTF-8") + "-" + track.url.encodeUtf8().sha256().hex(),
        )

    /** An http(s) track as a file: URL of its cached copy (null when it can't be fetched); any other is already in place. */
    fun loadSubtitle(subjectId: String, track: SubtitleTrack, refresh: Boolean, headers: Map<String, String>): SubtitleLoaded? {
        // A URL that okhttp can't parse as http or https, such as a file or content URL, makes the
        // track come back unchanged, with no fetch.
        val url = track.url.toHttpUrlOrNull() ?: return SubtitleLoaded(track)
        val file = cacheFile(subjectId, track)
        if (refresh || !file.exists()) {
            val request = Request.Builder().url(url).headers(headers.toHeaders()).build()
            try {
                SharedHttpClient.client!!.client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return null
                    file.parentFile!!.mkdirs()
                    // The body goes to a .part file first and is renamed only after it has been
                    // written in full, so file appears only once the whole download is on disk.
                    val partial = File(file.path + ".part")
                    partial.writeBytes(response.body!!.bytes())
                    if (!partial.renameTo(file)) return null
                }
            } catch (e: IOException) {
                return null
            }
        }
        // Reached on a cache hit or after a fresh download. The copy keeps every field of the
        // track except url.
        return SubtitleLoaded(track.copy(url = file.toURI().toString()))
    }

    /** The subtitle tracks among the captions, each pointing at its cached copy when there is one. */
    fun buildTracks(subjectId: String, captions: List<*>): List<SubtitleTrack> =
        captions.filterIsInstance<SubtitleTrack>().map { track ->
            val file = cacheFile(subjectId, track)
            // Unlike loadSubtitle, this never fetches, so a track that isn't cached yet keeps its
            // remote URL.
            if (track.url.toHttpUrlOrNull() != null && file.exists()) track.copy(url = file.toURI().toString()) else track
        }
}
