/*
 * Each ServiceAction subtype is one parsed request to the download service. The singleton objects
 * carry no data, and the classes carry the request, content id or stop reason that their request
 * needs.
 */
package common

/** What one start of MovieBoxDownloadService asks for, read from its intent. */
interface ServiceAction

class AddDownloadAction(@JvmField val request: OfflineDownloadRequest, @JvmField val stopReason: Int) : ServiceAction

class RemoveAction(@JvmField val contentId: String) : ServiceAction

/** A null content id means every download. */
class SetStopReasonAction(@JvmField val contentId: String?, @JvmField val stopReason: Int) : ServiceAction

object PauseAction : ServiceAction

object ResumeAction : ServiceAction

object InitAction : ServiceAction

/** An unknown action, or a known one missing its extra. */
object IgnoredAction : ServiceAction
