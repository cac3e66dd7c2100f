/*
 * Keeps a process-wide map from ticket token to the last outcome reported for it. Each report
 * overwrites the previous one for the same token, so only the newest survives. Outcome's
 * constructor is package-private, so outcomes can only be created within package AB.
 */
package AB;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the last reported outcome of each download ticket, by token. */
public final class DownloadStatusReporter {
    /**
     * ConcurrentHashMap rejects null keys, so reporting for a ticket whose token is null throws
     * NullPointerException.
     */
    public static final Map<String, Outcome> outcomes = new ConcurrentHashMap<>();

    /** A record's outcome; failure is null for a success. */
    public static final class Outcome {
        public final String recordId;
        public final DownloadFailure failure;

        Outcome(String recordId, DownloadFailure failure) {
            this.recordId = recordId;
            this.failure = failure;
        }
    }

    private DownloadStatusReporter() {
    }

    public static void reportSuccess(DownloadTicket ticket, String recordId) {
        outcomes.put(ticket.token(), new Outcome(recordId, null));
    }

    /**
     * Passing a null failure stores the same shape as reportSuccess, so the two cannot be told
     * apart afterwards.
     */
    public static void reportFailure(DownloadTicket ticket, String recordId, DownloadFailure failure) {
        outcomes.put(ticket.token(), new Outcome(recordId, failure));
    }
}
