/*
 * Drives RecordingService through the recorder channel with Recorder. It checks trip state, the
 * ongoing notification, point filtering and how a trip ends. Each test starts the service with
 * Recorder.start. The After method destroys any service still running, so its static instance
 * doesn't carry into the next test.
 */
package dev.talralia.touring_yuk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    private final Recorder recorder = new Recorder();

    @After
    public void close() {
        recorder.close();
    }

    private Notification notification() {
        // The notification is fetched again on each call, so it shows the title after the latest
        // change.
        return shadowOf(recorder.app.getSystemService(NotificationManager.class)).getNotification(RecordingService.NOTIFICATION_ID);
    }

    @Test
    public void startCreatesTheTripInTheForegroundAndASecondStartResumes() {
        RecordingService service = recorder.start("touring");
        assertEquals("touring", recorder.trip().get("mode"));
        assertEquals("recording", recorder.trip().get("status"));
        assertEquals("Touring Yuk · Merekam", notification().extras.getString(Notification.EXTRA_TITLE));
        // This is the channel id created in NotificationChannelEntity.
        assertEquals("touring_recording", notification().getChannelId());

        recorder.call("pause", null);
        // A start while the trip is paused answers with no error code, starts no second service
        // and resumes the existing one.
        assertEquals(null, recorder.call("start", null).code);
        assertNull(shadowOf(recorder.app).getNextStartedService());
        assertEquals("recording", service.state);
    }

    @Test
    public void fixesBecomePointsWithDistanceSegmentsAndAStandingStillLimit() {
        RecordingService service = recorder.start(null);
        long t = System.currentTimeMillis();
        recorder.fix(-6.2, 106.8, t, 5f, 5f);
        recorder.fix(-6.2, 106.8005, t + 5_000, 5f, 5f);
        // Example: 0.0005° of longitude at latitude -6.2 is about 111,320 × cos(6.2°) × 0.0005 ≈
        // 55.3 m. That is the only distance this test ever counts.
        assertEquals(2L, service.pointCount);
        assertEquals(55.3, service.distanceMeters, 0.5);

        // Too inaccurate: refused with its problem text.
        recorder.fix(-6.2, 106.801, t + 10_000, 40f, 5f);
        assertEquals(2L, service.pointCount);
        assertEquals("Akurasi GPS rendah. Menunggu titik yang lebih baik.", service.problem);

        // Standing still: one point per 15 s from the last stored one, adding no distance.
        recorder.fix(-6.2, 106.8005, t + 12_000, 5f, 0f);
        assertEquals(2L, service.pointCount);
        // At t + 21 s, 16 s have passed since the last stored point, so this fix is stored as
        // point 3.
        recorder.fix(-6.2, 106.8005, t + 21_000, 5f, 0f);
        assertEquals(3L, service.pointCount);

        // A 900 m jump in 10 s opens a new segment without adding distance.
        int segment = service.segmentCount;
        // 106.8086 − 106.8005 = 0.0081° ≈ 896 m, covered in the 10 s since point 3, which is about
        // 90 m/s.
        recorder.fix(-6.2, 106.8086, t + 31_000, 5f, 5f);
        assertEquals(4L, service.pointCount);
        assertEquals(segment + 1, service.segmentCount);
        assertEquals(55.3, service.distanceMeters, 0.5);
        // "after": 2 returns the points with seq above 2, here seq 3 and 4.
        List<?> points = (List<?>) recorder.call("points", Map.of("id", service.tripId, "after", 2)).value;
        assertEquals(2, points.size());
        assertEquals(4L, ((Map<?, ?>) points.get(1)).get("seq"));
        // seq and segment come back as Longs, hence the cast of segment + 1.
        assertEquals((long) segment + 1, ((Map<?, ?>) points.get(1)).get("segment"));
    }

    @Test
    public void pauseBanksTheTimeAndTheNotificationButtonResumes() throws Exception {
        RecordingService service = recorder.start(null);
        // Three seconds of looper time pass while recording, so the banked elapsed time must reach
        // 3000 ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        recorder.call("pause", null);
        assertEquals("paused", service.state);
        assertTrue((Long) recorder.trip().get("elapsed") >= 3_000);
        assertEquals("paused", recorder.trip().get("status"));
        assertEquals("Touring Yuk · Dijeda", notification().extras.getString(Notification.EXTRA_TITLE));

        // The first action of the paused notification sends a service intent. The shadow only
        // records that intent. The test therefore passes it to onStartCommand itself, with start
        // id 2.
        notification().actions[0].actionIntent.send();
        service.onStartCommand(shadowOf(recorder.app).getNextStartedService(), 0, 2);
        assertEquals("recording", service.state);
        assertEquals("Touring Yuk · Merekam", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void finishEndsTheTripAndTheService() {
        RecordingService service = recorder.start(null);
        recorder.call("finish", null);
        // finish makes the service stop itself, but Robolectric runs the destroy only when the
        // controller asks for it.
        assertTrue(shadowOf(service).isStoppedBySelf());
        recorder.controller.destroy();
        // After destroy, the static instance is cleared.
        assertNull(RecordingService.instance);
        // The first history entry is the trip just finished, with its end time set.
        Map<?, ?> trip = (Map<?, ?>) ((List<?>) recorder.call("history", null).value).get(0);
        assertEquals("finished", trip.get("status"));
        assertNotNull(trip.get("ended"));
    }

    @Test
    public void destroyingTheServiceMarksItsOpenTripInterrupted() {
        // Destroying the service without "finish" leaves the trip marked interrupted rather than
        // finished.
        recorder.start(null);
        recorder.controller.destroy();
        assertEquals("interrupted", recorder.trip().get("status"));
    }
}
