/*
 * Keeps the list of offline downloads in one binary file and carries download requests between
 * processes as parcels. DownloadIndexStore reads the whole file into OfflineDownload objects. put
 * and remove each read every record, edit the list in memory and write the whole list back through
 * AtomicFile, so a failed write leaves the earlier file in place. Records are a count followed by
 * fixed-order fields, and readAll must read them in the order write writes them.
 */
package common

import android.os.Parcel
import android.os.Parcelable
import android.util.AtomicFile
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/** A download to make: its content id and the uri fetched for it. */
class OfflineDownloadRequest(@JvmField val id: String, @JvmField val uri: String) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes id and then uri, and createFromParcel reads them back in that order, so the two must
     * change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(uri)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OfflineDownloadRequest> {
            // The non-null assertions hold because writeToParcel always writes both strings from
            // non-null properties.
            override fun createFromParcel(source: Parcel) = OfflineDownloadRequest(source.readString()!!, source.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<OfflineDownloadRequest>(size)
        }
    }
}

/** States: 0 queued, 1 stopped (stop reason not 0), 2 downloading, 3 completed, 4 failed, 5 removing. */
class OfflineDownload(@JvmField val request: OfflineDownloadRequest, @JvmField var state: Int, @JvmField var stopReason: Int) {
    @JvmField
    val progress = DownloadProgress()
}

class DownloadProgress {
    @JvmField
    var bytesDownloaded = 0L

    /** -1 while the length is unknown. */
    @JvmField
    var percentDownloaded = -1f
}

/** The file that holds every download, completed and failed ones too. */
class DownloadIndexStore(file: File) {
    private val file = AtomicFile(file)

    @Throws(IOException::class)
    fun getDownload(id: String): OfflineDownload? = readAll().firstOrNull { it.request.id == id }

    @Throws(IOException::class)
    fun readAll(): List<OfflineDownload> {
        // A file that has never been written reads as no downloads rather than as an error.
        val stream = try {
            file.openRead()
        } catch (e: FileNotFoundException) {
            return emptyList()
        }
        // The leading int is the record count. Each record then follows in write's field order:
        // id, uri, state, stop reason, bytes, percent.
        DataInputStream(stream.buffered()).use { input ->
            return List(input.readInt()) {
                OfflineDownload(OfflineDownloadRequest(input.readUTF(), input.readUTF()), input.readInt(), input.readInt()).apply {
                    progress.bytesDownloaded = input.readLong()
                    progress.percentDownloaded = input.readFloat()
                }
            }
        }
    }

    /**
     * Drops any record with the same id and appends the new one, so an updated download moves to
     * the end: with [a, b], putting a gives [b, a].
     */
    fun put(download: OfflineDownload) = write(readAll().filter { it.request.id != download.request.id } + download)

    fun remove(id: String) = write(readAll().filter { it.request.id != id })

    private fun write(downloads: List<OfflineDownload>) {
        file.baseFile.parentFile?.mkdirs()
        val stream = file.startWrite()
        try {
            val output = DataOutputStream(stream)
            output.writeInt(downloads.size)
            for (download in downloads) {
                output.writeUTF(download.request.id)
                output.writeUTF(download.request.uri)
                output.writeInt(download.state)
                output.writeInt(download.stopReason)
                output.writeLong(download.progress.bytesDownloaded)
                output.writeFloat(download.progress.percentDownloaded)
            }
            output.flush()
            // finishWrite puts the new contents in place of the old. On an IOException, failWrite
            // discards them and the error is rethrown to the caller.
            file.finishWrite(stream)
        } catch (e: IOException) {
            file.failWrite(stream)
            throw e
        }
    }
}
