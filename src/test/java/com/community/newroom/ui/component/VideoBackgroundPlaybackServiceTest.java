/*
 * Tests the foreground service that keeps video playing in the background. It works through shared
 * static state on `BackgroundVideoPlayback`: the player, the enabled and resume flags, the
 * pending-start flag and the active service. Each test resets that state, creates the service, and
 * calls `onStartCommand` directly, passing the start id that later stop calls must report. The
 * tests cover going foreground, following the current player, toggling and stopping playback, task
 * removal, a refused foreground start, and destruction.
 */
package com.community.newroom.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import AB.BackgroundVideoPlayback;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import androidx.media3.exoplayer.ExoPlayerImpl;

import kotlinx.coroutines.Job;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class VideoBackgroundPlaybackServiceTest {
    private static final String TOGGLE = "com.community.newroom.video.TOGGLE";
    private static final String STOP = "com.community.newroom.video.STOP";
    private final ExoPlayerImpl player = new ExoPlayerImpl();
    private ServiceController<VideoBackgroundPlaybackService> controller;
    private VideoBackgroundPlaybackService service;
    private ShadowService shadow;

    @Before
    public void setUp() {
        // The static fields live for the whole process, so each test resets them before the
        // service is created.
        BackgroundVideoPlayback.appContext = RuntimeEnvironment.getApplication();
        BackgroundVideoPlayback.player = player;
        BackgroundVideoPlayback.backgroundEnabled = true;
        BackgroundVideoPlayback.resumeOnReturn = true;
        BackgroundVideoPlayback.pendingServiceStart = true;
        BackgroundVideoPlayback.activeService = null;
        controller = Robolectric.buildService(VideoBackgroundPlaybackService.class).create();
        service = controller.get();
        shadow = shadowOf(service);
    }

    private int start(String action, int startId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoBackgroundPlaybackService.class).setAction(action);
        // Calls `onStartCommand` directly, skipping the controller, so each test chooses the start
        // id.
        return service.onStartCommand(intent, 0, startId);
    }

    @Test
    public void startGoesForegroundFollowsThePlayerAndRunsOneJob() {
        ExoPlayerImpl older = new ExoPlayerImpl();
        // A stale player with the service's listener attached. Starting should move the listener
        // to `BackgroundVideoPlayback.player` and detach it from this one.
        service.player = older;
        older.listeners.add(service.playerListener);
        assertEquals(Service.START_NOT_STICKY, start(null, 1));
        assertEquals(7402, shadow.getLastForegroundNotificationId());
        Notification defaultNotification = shadow.getLastForegroundNotification();
        assertNotNull(defaultNotification);
        assertSame(service, BackgroundVideoPlayback.activeService);
        assertFalse(BackgroundVideoPlayback.pendingServiceStart);
        assertTrue(player.listeners.contains(service.playerListener));
        assertTrue(older.listeners.isEmpty());
        Job job = service.playbackJob;
        assertTrue(job.isActive());
        // Repeated starts reuse the same notification and the same running job. Once
        // `service.notification` is replaced, the next start goes foreground with the new
        // notification.
        start(null, 2);
        assertSame(defaultNotification, shadow.getLastForegroundNotification());
        assertSame(job, service.playbackJob);
        service.notification = new Notification();
        start(null, 3);
        assertSame(service.notification, shadow.getLastForegroundNotification());
        assertFalse(shadow.isStoppedBySelf());
    }

    @Test
    public void toggleSwitchesPlayAndPause() {
        start(TOGGLE, 1);
        assertTrue(player.getPlayWhenReady());
        start(TOGGLE, 2);
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void stopAndTaskRemovalEndPlayback() {
        player.play();
        player.A0(3);
        // STOP clears both flags, pauses the player, releases playback, and stops with this
        // command's start id.
        start(STOP, 1);
        assertFalse(BackgroundVideoPlayback.backgroundEnabled || BackgroundVideoPlayback.resumeOnReturn);
        assertFalse(player.getPlayWhenReady());
        assertEquals(0, player.a0Value);
        assertTrue(service.released);
        assertEquals(1, shadow.getStopSelfResultId());
        assertNull(BackgroundVideoPlayback.activeService);
        assertNull(service.playbackJob);

        BackgroundVideoPlayback.backgroundEnabled = true;
        start(null, 2);
        // Removing the task also turns off background playback and stops with the latest start id,
        // 2.
        service.onTaskRemoved(new Intent());
        assertFalse(BackgroundVideoPlayback.backgroundEnabled);
        assertTrue(service.released);
        assertEquals(2, shadow.getStopSelfResultId());
    }

    @Test
    public void nothingToKeepRunningStopsUntilALaterStart() {
        // With background playback off, any start releases playback, leaves the foreground, and
        // stops at once.
        BackgroundVideoPlayback.backgroundEnabled = false;
        start(TOGGLE, 1);
        assertTrue(service.released);
        assertEquals(1, shadow.getStopSelfResultId());
        assertTrue(shadow.isForegroundStopped());
        assertNull(BackgroundVideoPlayback.activeService);
        assertFalse(player.getPlayWhenReady());
        assertNull(service.playbackJob);

        // A later start after re-enabling brings back the active service and a new job.
        BackgroundVideoPlayback.backgroundEnabled = true;
        start(null, 2);
        assertFalse(service.released);
        assertSame(service, BackgroundVideoPlayback.activeService);
        assertNotNull(service.playbackJob);
    }

    @Test
    public void refusedForegroundStopsWithoutPlaying() {
        // If `startForeground` throws, the command still returns START_NOT_STICKY, and the service
        // cleans up without attaching to the player.
        shadow.setThrowInStartForeground(new IllegalStateException("not allowed in the background"));
        assertEquals(Service.START_NOT_STICKY, start(TOGGLE, 1));
        assertFalse(BackgroundVideoPlayback.pendingServiceStart);
        assertTrue(service.released);
        assertEquals(1, shadow.getStopSelfResultId());
        assertNull(BackgroundVideoPlayback.activeService);
        assertTrue(player.listeners.isEmpty());
        assertNull(service.playbackJob);
    }

    @Test
    public void destroyReleasesEverything() {
        start(null, 1);
        Job job = service.playbackJob;
        // Destroying the service closes the command channel, cancels the job and detaches the
        // listener.
        controller.destroy();
        assertTrue(service.released);
        assertNull(BackgroundVideoPlayback.activeService);
        assertTrue(player.listeners.isEmpty());
        assertTrue(service.commandChannel.channel.isClosedForSend());
        assertFalse(job.isActive());
        assertTrue(shadow.isForegroundStopped());

        // After destruction these calls do nothing: no listener is re-added, no stop is requested,
        // and `backgroundEnabled` stays true.
        service.syncPlayer();
        service.stopIfIdle();
        service.releasePlayback();
        assertTrue(player.listeners.isEmpty());
        assertFalse(shadow.isStoppedBySelf());
        assertTrue(BackgroundVideoPlayback.backgroundEnabled);
    }
}
