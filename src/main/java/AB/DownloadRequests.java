/*
 * A static factory that builds a DownloadRequest from its three parts unchanged.
 */
package AB;

public final class DownloadRequests {

    private DownloadRequests() {
    }

    public static DownloadRequest build(DownloadRecord record, String first, String second) {
        return new DownloadRequest(record, first, second);
    }
}
