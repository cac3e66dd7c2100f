/*
 * Lists the device's videos from MediaStore on an IO coroutine and publishes them into the shared
 * state store, changing only the items field. A captured generation and a compare-and-set loop
 * stop a load from publishing after requestGeneration has moved. loadJob lets each new load cancel
 * the one before it.
 */
package AB

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Media access and the videos it lets the picker show. */
class MediaPermissionViewModel(private val context: Context) {
    /**
     * Starts with null access, EmptyLists.EMPTY items, loading false, and null selection, filter,
     * sort and message.
     */
    @JvmField val state = StateStore(MediaPermissionState(null, EmptyLists.EMPTY, false, null, null, null, null))

    /** Bumped whenever access changes; a load started under an older generation drops its result. */
    @JvmField var requestGeneration = 0L

    @JvmField var loadJob: CancellableJob? = null

    /**
     * SupervisorJob means one failed load does not cancel the scope, so later loads can still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Loads the videos the current grant shows, replacing any load still running. */
    fun loadMedia() {
        // Asks any previous load to stop before the next one starts.
        loadJob?.cancel(null)
        // Captured before the query runs. If requestGeneration changes while the query runs, the
        // loop below publishes nothing.
        val generation = requestGeneration
        loadJob = CancellableJob(scope.launch {
            val items = queryVideos()
            // Retries until its compare-and-set wins or the generation moves on. Each try rereads
            // the state, so fields other writers changed in the meantime are kept.
            while (generation == requestGeneration) {
                val current = state.value as MediaPermissionState
                // keep 125 keeps every field except items, so the null arguments for those fields
                // are ignored.
                if (state.compareAndSet(current, MediaPermissionState.copy(current, null, items, null, null, null, null, null, 125))) break
            }
        })
    }

    private fun queryVideos(): List<Uri> {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val items = ArrayList<Uri>()
        // Only the _ID column is read. A null cursor leaves the list empty, and use closes the
        // cursor even if iteration throws.
        context.contentResolver.query(uri, arrayOf(MediaStore.Video.Media._ID), null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) items.add(ContentUris.withAppendedId(uri, cursor.getLong(0)))
        }
        return items
    }
}
