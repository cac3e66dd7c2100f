/*
 * Gives Java callers thin wrappers over kotlinx channel and launch builders. createChannel wraps a
 * Channel whose overflow policy is SUSPEND in a RouteChannel. launch swaps each null argument for
 * the kotlinx default and returns the Job, which the caller can join or cancel.
 */
package AB;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ChannelKt;

public final class CoroutineHelpers {

    private CoroutineHelpers() {
    }

    /** A channel of the given capacity (kotlinx's constants: -1 keeps only the latest element). */
    public static <T> RouteChannel<T> createChannel(int capacity, int mask, Object onUndeliveredElement) {
        // With SUSPEND, senders wait when a positive-capacity buffer is full. Among kotlinx's
        // capacity constants, 0 is a rendezvous channel with no buffer and -2 picks the default
        // buffer size.
        return new RouteChannel<>(ChannelKt.Channel(capacity, BufferOverflow.SUSPEND, null));
    }

    /** Launches block in scope; a null context or start means the default one. */
    public static Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask) {
        // EmptyCoroutineContext adds nothing to the scope's own context, so the block runs on the
        // scope's dispatcher. CoroutineStart.DEFAULT schedules the block at once.
        return BuildersKt.launch(scope, context != null ? context : EmptyCoroutineContext.INSTANCE,
                start != null ? start : CoroutineStart.DEFAULT, block);
    }
}
