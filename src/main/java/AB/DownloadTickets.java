/*
 * Issues a ticket whose token is a new random UUID string on every call.
 */
package AB;

import java.util.UUID;

public final class DownloadTickets {

    private DownloadTickets() {
    }

    public static DownloadTicket create(DownloadRequest request) {
        // Two calls with the same request still get different tokens.
        return new DownloadTicket(UUID.randomUUID().toString(), request);
    }
}
