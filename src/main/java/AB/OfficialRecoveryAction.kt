package AB

import kotlinx.serialization.Serializable

/** A recovery action handed to the recovery screen as JSON; no line reads a field of it. */
@Serializable
class OfficialRecoveryAction
