/*
 * Wraps a coroutine Job so its owner can cancel it with a chosen cause, passed straight to the
 * job.
 */
package AB;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

/** A running coroutine that its owner can cancel. */
public final class CancellableJob {
    public final Job job;

    public CancellableJob(Job job) {
        this.job = job;
    }

    public void cancel(CancellationException cause) {
        job.cancel(cause);
    }
}
