/*
 * Test helper that plays both the Dart side and the device around MainActivity's recorder channel.
 * It sends method calls through Reply and starts the RecordingService that "start" asked the
 * system for. It also feeds GPS fixes through the shadow LocationManager. The activity is set up
 * when the helper is created. The kept controller lets tests and close destroy the service.
 */
package dev.talralia.touring_yuk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Plays the Dart side and the device around MainActivity's recorder channel. */
final class Recorder {
    final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    final Application app = activity.getApplication();
    ServiceController<RecordingService> controller;

    Recorder() {
        // Fine location is granted before any call can start recording.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    Reply call(String method, Map<String, Object> arguments) {
        Reply reply = new Reply();
        activity.invokeMethod(MainActivity.RECORDER_CHANNEL, method, arguments, reply);
        return reply;
    }

    /** The trip that "snapshot" answers. */
    Map<?, ?> trip() {
        // snapshot answers a map whose "trip" entry is itself a map.
        return (Map<?, ?>) ((Map<?, ?>) call("snapshot", null).value).get("trip");
    }

    /** Sends "start" and runs the service that it asked for, as the system would. */
    RecordingService start(String mode) {
        call("start", mode == null ? null : Map.of("mode", mode));
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        // startCommand runs onStartCommand with flags 0 and start id 1, as for the first start.
        controller = Robolectric.buildService(RecordingService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    /** Ends a service still running, whose static instance would outlive the test. */
    void close() {
        // Skipped when the service was already destroyed, as after "finish", so it is never
        // destroyed twice.
        if (RecordingService.instance != null) {
            controller.destroy();
        }
    }

    /** A GPS fix taken now by the device clock, with the given wall-clock time. */
    void fix(double lat, double lng, long timeMillis, float accuracy, float speed) {
        // The device's updates come at most once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The looper clock was just moved forward, so each fix's elapsed-realtime stamp is at
        // least 1 s later than the previous one's.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        location.setTime(timeMillis);
        // The elapsed time comes from the shadow SystemClock, which idleFor advanced, while
        // setTime keeps the given wall-clock value. The two clocks are independent.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // Idling delivers the simulated location to the service's listener before fix returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
