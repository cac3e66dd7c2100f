/*
 * Bundles a download record with two strings, stored as given in public final fields.
 */
package AB;

public final class DownloadRequest {
    public final DownloadRecord record;
    public final String first;
    public final String second;

    public DownloadRequest(DownloadRecord record, String first, String second) {
        this.record = record;
        this.first = first;
        this.second = second;
    }
}
