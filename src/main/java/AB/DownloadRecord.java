/*
 * Holds the whole state of one download as final fields set once by the constructor. Only id and
 * ticket have accessors, so other code reads the rest only through the fields copy uses. A change
 * is made by building a new record with copy, which takes each field either from the old record or
 * from its argument. The progress and status values are plain ints, while counts, timestamps and
 * episode numbers are boxed and may be null.
 */
package AB;

/** One download as the app keeps it; it gets its ticket when its request is first sent. */
public final class DownloadRecord {
    private final String id;
    private final String title;
    private final String sourceUrl;
    private final String posterUrl;
    private final String fileName;
    private final String mimeType;
    private final int progress;
    private final int status;
    private final Long totalBytes;
    private final Long downloadedBytes;
    private final Long createdAt;
    private final Long updatedAt;
    private final Integer season;
    private final Integer episode;
    private final String quality;
    private final String subtitleUrl;
    private final Object headers;
    private final String localPath;
    private final DownloadTicket ticket;
    private final DownloadFailure failure;
    private final Object extras;

    /**
     * Stores every argument unchecked, so any reference or boxed number may be null.
     */
    public DownloadRecord(String id,
                          String title,
                          String sourceUrl,
                          String posterUrl,
                          String fileName,
                          String mimeType,
                          int progress,
                          int status,
                          Long totalBytes,
                          Long downloadedBytes,
                          Long createdAt,
                          Long updatedAt,
                          Integer season,
                          Integer episode,
                          String quality,
                          String subtitleUrl,
                          Object headers,
                          String localPath,
                          DownloadTicket ticket,
                          DownloadFailure failure,
                          Object extras) {
        this.id = id;
        this.title = title;
        this.sourceUrl = sourceUrl;
        this.posterUrl = posterUrl;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.progress = progress;
        this.status = status;
        this.totalBytes = totalBytes;
        this.downloadedBytes = downloadedBytes;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.season = season;
        this.episode = episode;
        this.quality = quality;
        this.subtitleUrl = subtitleUrl;
        this.headers = headers;
        this.localPath = localPath;
        this.ticket = ticket;
        this.failure = failure;
        this.extras = extras;
    }

    public String id() {
        return id;
    }

    public DownloadTicket ticket() {
        return ticket;
    }

    /** A copy with the given values; bit i of keep set keeps the old value of field i. */
    public static DownloadRecord copy(DownloadRecord old, String id, String title, String sourceUrl, String posterUrl, String fileName, String mimeType, int progress, int status, Long totalBytes, Long downloadedBytes, Long createdAt, Long updatedAt, Integer season, Integer episode, String quality, String subtitleUrl, Object headers, String localPath, DownloadTicket ticket, DownloadFailure failure, Object extras, int keep) {
        // Each ternary reads old only when its bit is set, so with keep 0 the old record may be
        // null. The bits follow constructor order, so inserting a field mid-list would shift the
        // meaning of every later bit for existing callers.
        return new DownloadRecord(
                (keep & 1) != 0 ? old.id : id,
                (keep & 2) != 0 ? old.title : title,
                (keep & 4) != 0 ? old.sourceUrl : sourceUrl,
                (keep & 8) != 0 ? old.posterUrl : posterUrl,
                (keep & 16) != 0 ? old.fileName : fileName,
                (keep & 32) != 0 ? old.mimeType : mimeType,
                (keep & 64) != 0 ? old.progress : progress,
                (keep & 128) != 0 ? old.status : status,
                (keep & 256) != 0 ? old.totalBytes : totalBytes,
                (keep & 512) != 0 ? old.downloadedBytes : downloadedBytes,
                (keep & 1024) != 0 ? old.createdAt : createdAt,
                (keep & 2048) != 0 ? old.updatedAt : updatedAt,
                (keep & 4096) != 0 ? old.season : season,
                (keep & 8192) != 0 ? old.episode : episode,
                (keep & 16384) != 0 ? old.quality : quality,
                (keep & 32768) != 0 ? old.subtitleUrl : subtitleUrl,
                (keep & 65536) != 0 ? old.headers : headers,
                (keep & 131072) != 0 ? old.localPath : localPath,
                (keep & 262144) != 0 ? old.ticket : ticket,
                (keep & 524288) != 0 ? old.failure : failure,
                (keep & 1048576) != 0 ? old.extras : extras);
    }
}
