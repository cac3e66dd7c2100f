package AB;

/** The answer to a download request: DownloadAccepted or DownloadRejected. */
public abstract class DownloadResult {
}
