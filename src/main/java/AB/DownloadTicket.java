/*
 * Pairs a token string with the request it was issued for. Both are fixed at construction, and the
 * token is read through token().
 */
package AB;

/** Identifies one sent download request; its token is registered with the download token store. */
public final class DownloadTicket {
    private final String token;
    public final DownloadRequest request;

    public DownloadTicket(String token, DownloadRequest request) {
        this.token = token;
        this.request = request;
    }

    public String token() {
        return token;
    }
}
