/*
 * Robolectric tests for the download service, driven by intents whose actions share the ACTION
 * prefix and by a local HTTP server. The server answers every path with 20 000 bytes, sending and
 * flushing the first 1 000. On /slow it then waits on the release latch before sending the rest,
 * so a test can hold a transfer part-way. start() calls onStartCommand directly and idles the main
 * looper so posted work runs. waitUntil polls for state that the download threads change. service
 * and manager always refer to the ones made by the latest create().
 */
package com.community.newroom.data.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import common.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MovieBoxDownloadServiceTest {
    private static final String ACTION = "androidx.media3.exoplayer.downloadService.action.";
    private final byte[] content = new byte[20_000];
    /**
     * Counted down by the /slow test to finish its transfer, and in stop() so no handler thread
     * stays blocked.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private ServiceController<MovieBoxDownloadService> controller;
    private MovieBoxDownloadService service;
    private OfflineDownloadManager manager;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a held /slow response run alongside other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            boolean slow = exchange.getRequestURI().getPath().equals("/slow");
            // The full length is declared up front, so the client knows the size even while /slow
            // is held.
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(content, 0, 1000);
                body.flush();
                if (slow) release.await(10, TimeUnit.SECONDS);
                body.write(content, 1000, content.length - 1000);
            } catch (Exception ignored) {
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Frees any handler still waiting before the server stops.
        release.countDown();
        server.stop(0);
    }

    private void create() {
        controller = Robolectric.buildService(MovieBoxDownloadService.class).create();
        service = controller.get();
        manager = service.getDownloadManager();
    }

    /**
     * Extras come as name and value pairs. The value's type picks the putExtra overload: Integer,
     * String, or otherwise a download request. Returns onStartCommand's result after the main
     * looper is idled.
     */
    private int start(String action, Object... extras) {
        Intent intent = new Intent(ACTION + action);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (int) extras[i + 1]);
            else if (extras[i + 1] instanceof String) intent.putExtra((String) extras[i], (String) extras[i + 1]);
            else intent.putExtra((String) extras[i], (OfflineDownloadRequest) extras[i + 1]);
        }
        int result = service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private OfflineDownloadRequest request(String id, String path) {
        return new OfflineDownloadRequest(id, "http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds in all, idling the main looper
     * each time. It then asserts, so a timeout fails the test.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Returns -1 when the index has no entry for the id.
     */
    private int state(String id) throws Exception {
        OfflineDownload download = manager.downloadIndex.getDownload(id);
        return download == null ? -1 : download.state;
    }

    private String title() {
        return service.buildProgressNotification().extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void addDownloadsInTheForegroundToCompletionThenStops() throws Exception {
        create();
        NotificationManager notifications = service.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(NotificationChannels.DOWNLOAD_CHANNEL_ID));
        SharedPreferences budget = service.getSharedPreferences("offline_download_foreground_budget", 0);
        // A stored dataSync timeout marker and a recorded start failure, both of which a
        // successful foreground start must clear.
        budget.edit().putLong("last_datasync_timeout_at_millis", 5).commit();
        ForegroundStartFailures.state.setValue(ForegroundStartNotAllowed.INSTANCE);

        // 1 is START_STICKY.
        assertEquals(1, start("ADD_DOWNLOAD", "download_request", request("a", "/file")));
        // The service went to the foreground under notification id 4801.
        assertEquals(4801, shadowOf(service).getLastForegroundNotificationId());
        // Foreground service type 1 is dataSync.
        assertEquals(1, service.getForegroundServiceType());
        assertNull(ForegroundStartFailures.state.getValue());
        assertFalse(budget.contains("last_datasync_timeout_at_millis"));
        // Once its only download finishes, the service stops itself.
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(3, state("a"));
        // The stored file holds exactly the 20 000 served bytes.
        assertArrayEquals(content, Files.readAllBytes(manager.file(request("a", "")).toPath()));
        // The progress notification is removed on stop.
        assertNull(shadowOf(notifications).getNotification(4801));

        // 40, 70 and unknown: (40 + 70) / 3; indeterminate only with bytes and no percentage.
        for (float percent : new float[] {40, 70, -1}) {
            // Three hand-made downloads in state 2, the state a running transfer shows in
            // stopReasonAndPauseStopTransfersAndOtherActionsResume.
            manager.downloads.add(new OfflineDownload(request("p" + percent, ""), 2, 0));
            manager.downloads.get(manager.downloads.size() - 1).progress.percentDownloaded = percent;
        }
        Notification notification = service.buildProgressNotification();
        assertEquals("Downloading", notification.extras.getString(Notification.EXTRA_TITLE));
        // (40 + 70) / 3 is 36.67, shown as 36.
        assertEquals(36, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Leaves only the download with an unknown percentage and zero bytes.
        manager.downloads.subList(0, 2).clear();
        // With no bytes yet, the bar is not indeterminate.
        assertFalse(service.buildProgressNotification().extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        manager.downloads.get(0).progress.bytesDownloaded = 1;
        // One byte and still no percentage makes the bar indeterminate.
        assertTrue(service.buildProgressNotification().extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
    }

    @Test
    public void removeTellsTheTrackerAndDeletesDownloadAndFile() throws Exception {
        create();
        start("ADD_DOWNLOAD", "download_request", request("done", "/file"));
        // Stop reason 3 keeps held from running, so only done completes.
        start("ADD_DOWNLOAD", "download_request", request("held", "/file"), "stop_reason", 3);
        waitUntil(() -> state("done") == 3);
        // Clears entries from the adds above so only the removals below are seen.
        DownloadRemovalTracker.removed.clear();

        start("REMOVE_DOWNLOAD", "content_id", "done");
        start("REMOVE_DOWNLOAD", "content_id", "held");
        start("REMOVE_DOWNLOAD", "content_id", "unknown");
        // The tracker records true for a completed download, false for one that never completed,
        // and nothing for an unknown id.
        assertEquals(Boolean.TRUE, DownloadRemovalTracker.removed.get("done"));
        assertEquals(Boolean.FALSE, DownloadRemovalTracker.removed.get("held"));
        assertFalse(DownloadRemovalTracker.removed.containsKey("unknown"));
        waitUntil(() -> manager.downloads.isEmpty());
        // Removal also deletes the index entry and the file.
        assertEquals(-1, state("done"));
        assertFalse(manager.file(request("done", "")).exists());
    }

    @Test
    public void stopReasonAndPauseStopTransfersAndOtherActionsResume() throws Exception {
        create();
        start("ADD_DOWNLOAD", "download_request", request("s", "/slow"));
        OfflineDownload download = manager.downloads.get(0);
        // The /slow transfer is running and is held after its first 1 000 bytes.
        waitUntil(() -> download.state == 2 && download.progress.bytesDownloaded > 0);
        assertEquals("Downloading", title());

        // A non-zero stop reason for this id stops it, leaving state 1.
        start("SET_STOP_REASON", "content_id", "s", "stop_reason", 7);
        assertEquals(1, download.state);
        // With no stop_reason extra, the download stays stopped.
        start("SET_STOP_REASON", "content_id", "s");
        assertEquals(1, download.state);
        // Without a content_id the reason applies to every download, and 0 lets it run again.
        start("SET_STOP_REASON", "stop_reason", 0);
        waitUntil(() -> download.state == 2);

        start("PAUSE_DOWNLOADS");
        assertEquals(0, download.state);
        // Pausing also turns off the retry helper.
        assertFalse(service.getRetryHelper().active);
        // An unknown action and an add without a request do not resume paused downloads.
        start("UNKNOWN");
        start("ADD_DOWNLOAD");
        assertEquals(0, download.state);
        start("RESUME_DOWNLOADS");
        waitUntil(() -> download.state == 2);
        // Lets the held response finish.
        release.countDown();
        // Completion also takes the service out of the foreground.
        waitUntil(() -> state("s") == 3 && !service.inForeground);
    }

    @Test
    public void withoutNetworkDownloadsShowWaitingAndABookedJobRestartsTheService() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network before the service is created.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        create();
        start("ADD_DOWNLOAD", "download_request", request("w", "/file"));
        assertEquals("Downloads waiting for network", title());
        // Waiting downloads show no progress maximum.
        assertEquals(0, service.buildProgressNotification().extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // The title follows the unmet requirement value: 3 gives the Wi-Fi wording and 4 gives
        // paused.
        manager.notMetRequirements = 3;
        assertEquals("Downloads waiting for Wi-Fi", title());
        manager.notMetRequirements = 4;
        assertEquals("Downloads paused", title());
        manager.notMetRequirements = 1;
        // The service then stops itself and leaves a job booked that needs a network.
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        JobScheduler jobs = service.getSystemService(JobScheduler.class);
        // Network type 1 is JobInfo.NETWORK_TYPE_ANY.
        assertEquals(1, jobs.getPendingJob(1).getNetworkType());
        controller.destroy();

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network returns, and the change is broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Running the job, even with null parameters, must start the service with the RESTART
        // action.
        Robolectric.buildService(DownloadJobService.class).create().get().onStartJob(null);
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ACTION + "RESTART", restart.getAction());
        create();
        // A fresh service handles the restart, finishes the download and cancels the job.
        service.onStartCommand(restart, 0, 1);
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(3, state("w"));
        assertNull(jobs.getPendingJob(1));
    }

    @Test
    public void refusedForegroundStartIsRecordedAndShutsDown() throws Exception {
        create();
        // A message about the exhausted dataSync time limit is recorded as
        // ForegroundTimeLimitReached.
        shadowOf(service).setThrowInStartForeground(new ForegroundServiceStartNotAllowedException(
                "Time limit already exhausted for foreground service type dataSync"));
        // 2 is START_NOT_STICKY. The download stays in state 0 and the service stops itself.
        assertEquals(2, start("ADD_DOWNLOAD", "download_request", request("r", "/file")));
        assertSame(ForegroundTimeLimitReached.INSTANCE, ForegroundStartFailures.state.getValue());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, manager.downloads.get(0).state);

        // Any other refusal message is recorded as ForegroundStartNotAllowed.
        shadowOf(service).setThrowInStartForeground(new ForegroundServiceStartNotAllowedException("refused"));
        start("INIT");
        assertSame(ForegroundStartNotAllowed.INSTANCE, ForegroundStartFailures.state.getValue());
        // A SecurityException is recorded as a security denial.
        shadowOf(service).setThrowInStartForeground(new SecurityException());
        start("INIT");
        assertSame(ForegroundStartSecurityDenied.INSTANCE, ForegroundStartFailures.state.getValue());
        shadowOf(service).setThrowInStartForeground(new IllegalArgumentException());
        // An IllegalArgumentException propagates out of onStartCommand.
        assertThrows(IllegalArgumentException.class, () -> start("INIT"));

        ForegroundStartFailures.state.setValue(null);
        // The platform's foreground timeout callback records the same time-limit state.
        service.onTimeout(1, 1);
        assertSame(ForegroundTimeLimitReached.INSTANCE, ForegroundStartFailures.state.getValue());
        // Destroy removes the service's listeners from the manager and pauses downloads.
        controller.destroy();
        assertTrue(manager.listeners.isEmpty());
        assertTrue(manager.downloadsPaused);
    }
}
