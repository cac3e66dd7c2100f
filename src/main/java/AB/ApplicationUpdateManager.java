/*
 * Runs one update download on the calling thread: download blocks while it streams and hashes the
 * release, and stopDownload may come from another thread. Every later state goes through publish,
 * which compare-and-sets against the state this run set last. Once something else replaces that
 * state, the run throws CancellationException, which the catch keeps quiet. pendingRelease must be
 * set before download.
 */
package AB;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.Job;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the release that the update prompt put in pendingRelease into pendingFile, in the app's
 * storage, and publishes the download's state: progress, verifying, then finished or failed.
 */
public final class ApplicationUpdateManager {
    public final StateStore downloadState = new StateStore(null);
    public final ReadOnlyState state = new ReadOnlyState(downloadState);
    public volatile UpdateRelease pendingRelease;
    public volatile File pendingFile;
    public volatile boolean cancelled;
    public volatile Job downloadJob;
    /**
     * Volatile so stopDownload, on another thread, sees the call that download is running.
     */
    private volatile Call call;

    /** Cancels the transfer in progress, if any, marking it cancelled first so it isn't taken for a failure. */
    public void stopDownload() {
        cancelled = true;
        Call running = call;
        // Until download sets the call, the flag alone ends the copy loop at its next check.
        // download clears the flag when it starts, so only a running download can be stopped.
        if (running != null) {
            running.cancel();
        }
    }

    /**
     * Fetches pendingRelease over HTTP and checks its SHA-256, handing each state it publishes to
     * onState. Once another state is set meanwhile (an interrupted download) it publishes no more.
     */
    public void download(Context context, Function1<UpdateDownloadState, Unit> onState) {
        UpdateRelease release = pendingRelease;
        // The name depends only on the version, so downloading the same version again overwrites
        // the same file.
        File file = new File(context.getFilesDir(), "update-" + release.version + ".apk");
        pendingFile = file;
        cancelled = false;
        // Progress 0 of unknown total (-1), set directly rather than through publish, so it
        // replaces any earlier state.
        UpdateDownloadState current = new DownloadProgress(0, -1);
        downloadState.setValue(current);
        onState.invoke(current);
        try {
            Call running = new OkHttpClient().newCall(new Request.Builder().url(release.url).build());
            call = running;
            try (Response response = running.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // contentLength is -1 when the server sends no length, which selects the 1 MiB
                // step.
                long total = response.body().contentLength();
                current = publish(current, new DownloadProgress(0, total), onState);
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // A new progress state each hundredth of the total, or each MiB when it is unknown.
                long step = total > 0 ? Math.max(total / 100, 1) : 1 << 20;
                long downloaded = 0;
                long published = 0;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // cancelled is checked before each read, so a stop ends the copy within one
                    // more buffer and leaves the partial file in place.
                    for (int read; !cancelled && (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                        digest.update(buffer, 0, read);
                        downloaded += read;
                        if (downloaded - published >= step) {
                            published = downloaded;
                            current = publish(current, new DownloadProgress(downloaded, total), onState);
                        }
                    }
                }
                if (cancelled) {
                    return;
                }
                current = publish(current, DownloadVerifying.INSTANCE, onState);
                // %064x keeps leading zeros, so the digest always has 64 hex digits; the
                // comparison ignores case.
                String sha256 = String.format("%064x", new BigInteger(1, digest.digest()));
                if (!sha256.equalsIgnoreCase(release.sha256)) {
                    throw new IOException("SHA-256 mismatch: " + sha256);
                }
                publish(current, new DownloadFinished(file), onState);
            }
        } catch (Exception e) {
            // A stop or a lost compare-and-set keeps the file and publishes nothing; any other
            // error deletes the file and publishes DownloadFailed.
            if (!cancelled && !(e instanceof CancellationException)) {
                file.delete();
                // If the state was replaced meanwhile, this publish throws CancellationException
                // out of download.
                publish(current, new DownloadFailed(e), onState);
            }
        }
    }

    private UpdateDownloadState publish(UpdateDownloadState expected, UpdateDownloadState state,
                                        Function1<UpdateDownloadState, Unit> onState) {
        if (!downloadState.compareAndSet(expected, state)) {
            throw new CancellationException("The update download was interrupted");
        }
        onState.invoke(state);
        return state;
    }
}
