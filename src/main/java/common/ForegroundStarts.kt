/*
 * Shared markers for refused foreground starts: a regular expression for the platform's time-limit
 * message, a state store created holding null, and singleton objects naming refusal kinds.
 */
package common

import AB.StateStore
import AB.StateStores

object ForegroundErrors {
    /** The platform's refusal once the foreground time of a service type is used up. */
    @JvmField
    val timeLimitMessagePattern = Regex("Time limit already exhausted for foreground service type .*")
}

/** Why the download service's last foreground start was refused; null after a successful one. */
object ForegroundStartFailures {
    @JvmField
    val state: StateStore = StateStores.create(null)
}

object ForegroundStartNotAllowed

object ForegroundStartSecurityDenied

object ForegroundTimeLimitReached
