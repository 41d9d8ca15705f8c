package dev.talralia.touring_yuk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example, not part of the normal test run: MainActivity under Robolectric, the presence
 * server stand-in, and the Dart side's calls for one short trip, each reply printed.
 * Run: mvn -B test -Dtest=TripExample
 */
@RunWith(RobolectricTestRunner.class)
public class TripExample {
    /**
     * An error reply prints its code and message; any other reply prints its value.
     */
    private static void print(String call, Reply reply) {
        System.out.println(call + " -> " + (reply.code != null ? reply.code + ": " + reply.message : reply.value));
    }

    @Test
    public void oneShortTrip() throws Exception {
        Recorder recorder = new Recorder();
        try (PresenceStandIn server = new PresenceStandIn()) {
            Reply info = new Reply();
            recorder.activity.invokeMethod(MainActivity.APP_CHANNEL, "info", null, info);
            print("info", info);
            recorder.start("motor");
            // Start brings up RecordingService, whose instance shows the trip id it records.
            System.out.println("start -> service " + RecordingService.instance.tripId);
            long t = System.currentTimeMillis();
            // Two fixes 5_000 ms apart, so the trip has a short leg to show.
            recorder.fix(-6.2000, 106.8166, t, 6f, 8f);
            recorder.fix(-6.2003, 106.8170, t + 5_000, 6f, 8f);
            print("share", recorder.call("share", Map.of("api", server.url, "token", "demo-token", "recipients", List.of("sari"))));
            System.out.println("server: " + server.next());
            // Waits, then runs what was posted to the main looper, so that queued main-thread work
            // has run before the snapshot.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            print("snapshot", recorder.call("snapshot", null));
            print("pause", recorder.call("pause", null));
            print("finish", recorder.call("finish", null));
            System.out.println("server: " + server.next());
            print("history", recorder.call("history", null));
        } finally {
            // Closes the recorder even when a call throws.
            recorder.close();
        }
    }
}
