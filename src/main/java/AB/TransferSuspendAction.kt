/*
 * A PairCallback that keeps only the activity; the completion continuation is not stored, and
 * invoke answers Unit for any pair of arguments.
 */
package AB

import com.community.newroom.MainActivity
import kotlin.coroutines.Continuation

/**
 * Index-only: no line shows what this transfer action does, so it holds the activity and does
 * nothing. Called as a one-argument suspend function: (value, continuation).
 */
class TransferSuspendAction(@JvmField val activity: MainActivity, completion: Continuation<*>?) : PairCallback {
    override fun invoke(value: Any?, continuation: Any?): Any = Unit
}
