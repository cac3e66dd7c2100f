/*
 * A DownloadResult that carries one boolean, read back through accepted().
 */
package AB;

public final class DownloadAccepted extends DownloadResult {
    private final boolean accepted;

    public DownloadAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public boolean accepted() {
        return accepted;
    }
}
