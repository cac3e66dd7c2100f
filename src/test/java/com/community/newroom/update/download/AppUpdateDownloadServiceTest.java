/*
 * Runs the app-update download service against a local HttpServer serving a 300,000-byte APK and
 * watches the result through the application's shared ApplicationUpdateManager. start stores the
 * release in pendingRelease, the service downloads and checks it, and tests poll the manager's
 * state for DownloadProgress, DownloadFinished, DownloadFailed or DownloadInterrupted. serve can
 * halt mid-body on a latch, so a test can inspect a download in progress and then release it; the
 * latch is also released after each test.
 */
package com.community.newroom.update.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import AB.ApplicationUpdateManager;
import AB.DownloadFailed;
import AB.DownloadFinished;
import AB.DownloadInterrupted;
import AB.DownloadProgress;
import AB.DownloadVerifying;
import AB.UpdateRelease;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;

import com.community.newroom.MovieBoxApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateDownloadServiceTest {
    /**
     * The contents are all zero bytes; only the length matters, since serve computes the matching
     * SHA-256 itself.
     */
    private final byte[] apk = new byte[300_000];
    /**
     * Holds a stalled response after its first half until a test or stopServer counts it down.
     */
    private final CountDownLatch stall = new CountDownLatch(1);
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stopServer() {
        // Released before stopping, so a handler still waiting on the latch can end instead of
        // staying blocked.
        stall.countDown();
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Port 0 lets the system pick a free port, which is read back for the URL. The full length is
     * declared whatever the status, so a 404 still sends the APK; a given sha256 replaces the true
     * digest, which is used when the argument is null.
     */
    private UpdateRelease serve(int status, boolean stalled, String sha256) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(status, apk.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(apk, 0, 150_000);
                body.flush();
                if (stalled) {
                    stall.await();
                }
                body.write(apk, 150_000, 150_000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        // Signum 1 reads the digest as unsigned, and %064x pads it to 64 hex digits so leading
        // zero bytes are not lost.
        String hex = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(apk)));
        return new UpdateRelease("2.0", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk", sha256 != null ? sha256 : hex);
    }

    private ApplicationUpdateManager manager() {
        // Only MovieBoxApplication has this field; under a plain Application the cast fails.
        return ((MovieBoxApplication) app).applicationUpdateManager;
    }

    private ServiceController<AppUpdateDownloadService> start(UpdateRelease release) {
        // The intent carries no release, so the release has to be on the manager before the start
        // command.
        manager().pendingRelease = release;
        return Robolectric.buildService(AppUpdateDownloadService.class, new Intent(app, AppUpdateDownloadService.class)).create().startCommand(0, 1);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms and fails after 10 seconds; the server answers on its own thread, so
        // the test waits by sleeping.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
        }
    }

    private Object finish(UpdateRelease release) throws Exception {
        await(stopped(start(release).get()));
        return manager().state.getValue();
    }

    private static BooleanSupplier stopped(Service service) {
        // The service counts as done only when it has both called stopSelf and left the
        // foreground.
        return () -> shadowOf(service).isStoppedBySelf() && shadowOf(service).isForegroundStopped();
    }

    @Test
    public void startGoesForegroundDownloadsOnceAndStopsWhenVerified() throws Exception {
        AppUpdateDownloadService service = start(serve(200, true, null)).get();
        assertEquals(2717, shadowOf(service).getLastForegroundNotificationId());
        // 1 is ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC.
        assertEquals(1, service.getForegroundServiceType());
        Job job = service.downloadJob;
        // A second start during the download still answers START_NOT_STICKY and keeps the same
        // job, so only one download runs.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 2));
        assertSame(job, service.downloadJob);
        await(() -> manager().state.getValue() instanceof DownloadProgress && ((DownloadProgress) manager().state.getValue()).downloadedBytes > 0);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Service.NOTIFICATION_SERVICE)).getNotification(2717);
        // Accepts 0% to 59%: the service can have read anything from the first bytes up to the
        // 150,000 of 300,000 sent before the stall, which is 50%.
        assertTrue(shown.extras.getString(Notification.EXTRA_TEXT).matches("Downloading update [1-5]?\\d%"));
        stall.countDown();
        await(stopped(service));
        assertArrayEquals(apk, Files.readAllBytes(((DownloadFinished) manager().state.getValue()).file.toPath()));
    }

    @Test
    public void checksumMismatchOrHttpErrorFails() throws Exception {
        // "00" does not match the 64-digit hex digest, so verification fails and the downloaded
        // file must be removed.
        assertTrue(finish(serve(200, false, "00")) instanceof DownloadFailed);
        assertFalse(manager().pendingFile.exists());
        // serve overwrites the server field and stopServer stops only the last server, so the
        // first one is stopped here.
        server.stop(0);
        assertTrue(finish(serve(404, false, null)) instanceof DownloadFailed);
    }

    @Test
    public void notificationShowsTheStateInTheUpdateChannel() {
        AppUpdateDownloadService service = Robolectric.buildService(AppUpdateDownloadService.class).create().get();
        // 2 is NotificationManager.IMPORTANCE_LOW.
        assertEquals(2, ((NotificationManager) app.getSystemService(Service.NOTIFICATION_SERVICE)).getNotificationChannel("app_update_download").getImportance());
        Notification notification = service.buildNotification(new DownloadProgress(30_000_000L, 120_000_000L));
        assertEquals("MovieBox", notification.extras.getString(Notification.EXTRA_TITLE));
        // 30,000,000 of 120,000,000 bytes is 25%, shown both in the text and as the progress
        // value.
        assertEquals("Downloading update 25%", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(25, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(notification.contentIntent).getSavedIntent().getFlags());
        // A total of 0 gives no percent and an indeterminate bar, so nothing is divided by it.
        notification = service.buildNotification(new DownloadProgress(5, 0));
        assertEquals("Downloading update", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(notification.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        notification = service.buildNotification(DownloadVerifying.INSTANCE);
        assertEquals("Verifying update", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    @Config(application = Application.class)
    public void withoutAnUpdateManagerTheServiceStops() {
        AppUpdateDownloadService service = Robolectric.buildService(AppUpdateDownloadService.class).create().get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));
        assertEquals(1, shadowOf(service).getStopSelfId());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void failingToGoForegroundStopsWithoutDownloading() {
        AppUpdateDownloadService service = Robolectric.buildService(AppUpdateDownloadService.class).create().get();
        // The shadow makes startForeground throw, as the platform can refuse it; the service must
        // then stop with no job started.
        shadowOf(service).setThrowInStartForeground(new IllegalStateException("not allowed"));
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));
        assertEquals(1, shadowOf(service).getStopSelfId());
        assertNull(service.downloadJob);
    }

    @Test
    public void timeoutInterruptsOnlyADownloadInProgressAndDestroyCancelsTheScope() throws Exception {
        UpdateRelease release = serve(200, true, null);
        ServiceController<AppUpdateDownloadService> controller = start(release);
        await(() -> manager().state.getValue() instanceof DownloadProgress && ((DownloadProgress) manager().state.getValue()).downloadedBytes > 0);
        // A timeout mid-download sets DownloadInterrupted with the release and the partial file,
        // cancels the manager's job and stops the service at once.
        controller.get().onTimeout(1, 1);
        DownloadInterrupted interrupted = (DownloadInterrupted) manager().state.getValue();
        assertSame(release, interrupted.release);
        assertSame(manager().pendingFile, interrupted.file);
        assertTrue(manager().cancelled && !manager().downloadJob.isActive());
        assertTrue(stopped(controller.get()).getAsBoolean());
        await(() -> manager().downloadJob.isCompleted());
        // After the cancelled job has completed, the state is still the same object, so the job's
        // ending does not overwrite it.
        assertSame(interrupted, manager().state.getValue());
        assertTrue(interrupted.file.exists());
        // A later timeout, with no download in progress, leaves the interrupted state untouched.
        controller.get().onTimeout(1);
        assertSame(interrupted, manager().state.getValue());
        // Destroying clears the job field and cancels the service's coroutine scope.
        controller.destroy();
        assertNull(controller.get().downloadJob);
        assertFalse(CoroutineScopeKt.isActive(controller.get().scope));
    }
}
