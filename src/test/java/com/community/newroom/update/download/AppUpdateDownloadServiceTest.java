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
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;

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
import org.robolectric.shadows.ShadowService;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateDownloadServiceTest {
    private final byte[] apk = new byte[300_000];
    private final CountDownLatch stall = new CountDownLatch(1);
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stopServer() {
        stall.countDown();
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves apk (the second half only once stall opens when stalled) and answers its release. */
    private UpdateRelease serve(int status, boolean stalled, String sha256) throws Exception {
        new Random(7).nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(status, apk.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(apk, 0, apk.length / 2);
                body.flush();
                if (stalled) {
                    stall.await();
                }
                body.write(apk, apk.length / 2, apk.length - apk.length / 2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        String hex = String.format("%064x", new java.math.BigInteger(1, MessageDigest.getInstance("SHA-256").digest(apk)));
        return new UpdateRelease("2.0", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk", sha256 != null ? sha256 : hex);
    }

    private ServiceController<AppUpdateDownloadService> start(UpdateRelease release) {
        ((MovieBoxApplication) app).applicationUpdateManager.pendingRelease = release;
        return Robolectric.buildService(AppUpdateDownloadService.class, new Intent(app, AppUpdateDownloadService.class)).create().startCommand(0, 1);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
        }
    }

    private Object finish(UpdateRelease release) throws Exception {
        AppUpdateDownloadService service = start(release).get();
        await(shadowOf(service)::isStoppedBySelf);
        assertTrue(shadowOf(service).isForegroundStopped());
        return ((MovieBoxApplication) app).applicationUpdateManager.state.getValue();
    }

    @Test
    public void startGoesForegroundDownloadsOnceAndStopsWhenVerified() throws Exception {
        AppUpdateDownloadService service = start(serve(200, true, null)).get();
        ShadowService shadow = shadowOf(service);
        assertEquals(2717, shadow.getLastForegroundNotificationId());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, service.getForegroundServiceType());
        Job job = service.downloadJob;
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(app, AppUpdateDownloadService.class), 0, 2));
        assertSame(job, service.downloadJob);
        ApplicationUpdateManager manager = ((MovieBoxApplication) app).applicationUpdateManager;
        await(() -> manager.state.getValue() instanceof DownloadProgress && ((DownloadProgress) manager.state.getValue()).downloadedBytes > 0);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Service.NOTIFICATION_SERVICE)).getNotification(2717);
        assertTrue(shown.extras.getString(Notification.EXTRA_TEXT).matches("Downloading update [1-5]?\\d%"));
        stall.countDown();
        await(shadow::isStoppedBySelf);
        assertTrue(shadow.isForegroundStopped());
        assertArrayEquals(apk, Files.readAllBytes(((DownloadFinished) manager.state.getValue()).file.toPath()));
    }

    @Test
    public void checksumMismatchOrHttpErrorFails() throws Exception {
        assertTrue(finish(serve(200, false, "00")) instanceof DownloadFailed);
        assertFalse(((MovieBoxApplication) app).applicationUpdateManager.pendingFile.exists());
        server.stop(0);
        assertTrue(finish(serve(404, false, null)) instanceof DownloadFailed);
    }

    @Test
    public void notificationShowsProgressInTheUpdateChannel() {
        AppUpdateDownloadService service = Robolectric.buildService(AppUpdateDownloadService.class).create().get();
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Service.NOTIFICATION_SERVICE)).getNotificationChannel("app_update_download");
        assertEquals("App update download", channel.getName());
        assertEquals(2, channel.getImportance());
        Notification notification = service.buildNotification(new DownloadProgress(30_000_000L, 120_000_000L));
        assertEquals("MovieBox", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Downloading update 25%", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(25, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(com.community.newroom.R.drawable.ic_stat_moviebox, notification.icon);
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, launch.getFlags());
        assertEquals("com.community.newroom.MainActivity", launch.getComponent().getClassName());
        notification = service.buildNotification(new DownloadProgress(5, 0));
        assertEquals("Downloading update", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(notification.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        notification = service.buildNotification(DownloadVerifying.INSTANCE);
        assertEquals("Verifying update", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(notification.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        notification = service.buildNotification(null);
        assertEquals("Downloading update", notification.extras.getString(Notification.EXTRA_TEXT));
        assertFalse(notification.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
    }

    @Test
    @Config(application = Application.class)
    public void withoutAnUpdateManagerTheServiceStopsAtOnce() {
        AppUpdateDownloadService service = Robolectric.buildService(AppUpdateDownloadService.class).create().get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));
        assertEquals(1, shadowOf(service).getStopSelfId());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void failingToGoForegroundStopsWithoutDownloading() {
        AppUpdateDownloadService service = Robolectric.buildService(AppUpdateDownloadService.class).create().get();
        shadowOf(service).setThrowInStartForeground(new IllegalStateException("not allowed"));
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));
        assertEquals(1, shadowOf(service).getStopSelfId());
        assertNull(service.downloadJob);
    }

    @Test
    public void timeoutInterruptsTheDownloadInProgressOnly() throws Exception {
        UpdateRelease release = serve(200, true, null);
        AppUpdateDownloadService service = start(release).get();
        ApplicationUpdateManager manager = ((MovieBoxApplication) app).applicationUpdateManager;
        await(() -> manager.state.getValue() instanceof DownloadProgress);
        service.onTimeout(1, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        DownloadInterrupted interrupted = (DownloadInterrupted) manager.state.getValue();
        assertSame(release, interrupted.release);
        assertSame(manager.pendingFile, interrupted.file);
        assertTrue(manager.cancelled && manager.downloadJob.isCancelled());
        assertTrue(shadowOf(service).isStoppedBySelf() && shadowOf(service).isForegroundStopped());
        service.onTimeout(1);
        assertSame(interrupted, manager.state.getValue());
    }

    @Test
    public void destroyCancelsTheDownloadAndTheScope() throws Exception {
        ServiceController<AppUpdateDownloadService> controller = start(serve(200, true, null));
        Job job = controller.get().downloadJob;
        controller.destroy();
        assertTrue(job.isCancelled());
        assertNull(controller.get().downloadJob);
        assertFalse(CoroutineScopeKt.isActive(controller.get().scope));
    }
}
