/*
 * Tests location sharing from RecordingService against a PresenceStandIn server process, reading
 * each request line the server prints. The outcomes show up in snapshot only after the main looper
 * runs, so await keeps idling it until a condition holds. Recorder drives the service, and the
 * After method destroys any service still running.
 */
package dev.talralia.touring_yuk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    private final Recorder recorder = new Recorder();

    @After
    public void close() {
        recorder.close();
    }

    private Map<?, ?> snapshot() {
        return (Map<?, ?>) recorder.call("snapshot", null).value;
    }

    /** Runs the main looper until the upload's outcome has come back. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s, before the final assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Map<String, Object> share(String api, List<String> recipients) {
        // Arguments of a "share" call: the server's base URL, a bearer token and the recipient
        // ids.
        return Map.of("api", api, "token", "secret", "recipients", recipients);
    }

    @Test
    public void sharingUploadsTheLatestFixAndStopsWithAnEmptyList() throws Exception {
        try (PresenceStandIn server = new PresenceStandIn()) {
            RecordingService service = recorder.start(null);
            recorder.fix(-6.2, 106.8, System.currentTimeMillis(), 5f, 5f);
            // A base URL ending in "/" is accepted, and the repeated recipient is sent only once.
            assertEquals(null, recorder.call("share", share(server.url + "/", List.of("budi", "budi"))).code);
            String put = server.next();
            // Each printed line holds the method, the status the server answered and the
            // Authorization value, followed by the JSON body.
            assertTrue(put, put.startsWith("PUT 204 Bearer secret {"));
            assertTrue(put, put.contains("\"trip\":\"" + service.tripId + "\"") && put.contains("\"recipients\":[\"budi\"]"));
            // The body carries the coordinates of the fix given just above.
            assertTrue(put, put.contains("\"lat\":-6.2") && put.contains("\"lng\":106.8"));
            // lastShared stays 0 until a successful upload's outcome has been handled on the main
            // looper.
            await(() -> (Long) snapshot().get("lastShared") != 0L);
            assertEquals(List.of("budi"), snapshot().get("recipients"));

            // An empty recipient list ends sharing with a DELETE for this trip.
            recorder.call("share", share(server.url, List.of()));
            String delete = server.next();
            assertTrue(delete, delete.startsWith("DELETE 204 Bearer secret {\"trip\":\"" + service.tripId));
            assertTrue(delete, delete.endsWith("kept=0"));
        }
    }

    @Test
    public void laterFixesAreSentAgainAndFinishSendsTheStop() throws Exception {
        try (PresenceStandIn server = new PresenceStandIn()) {
            RecordingService service = recorder.start(null);
            // Sharing starts before any fix, so the first upload happens only with the fix below.
            recorder.call("share", share(server.url, List.of("budi")));
            long t = System.currentTimeMillis();
            recorder.fix(-6.2, 106.8, t, 5f, 5f);
            assertTrue(server.next().startsWith("PUT 204"));
            // Waiting for the flag to clear keeps the next fix from meeting an upload still
            // running.
            await(() -> !service.uploadInFlight.get());
            // As if the 10 s throttle had passed.
            service.setLastUploadAt(service.getLastUploadAt() - 10_000);
            recorder.fix(-6.2, 106.8005, t + 5_000, 5f, 5f);
            assertTrue(server.next().contains("\"lng\":106.8005"));

            // Ending the trip while sharing is on sends the stop as a DELETE.
            recorder.call("finish", null);
            assertTrue(server.next().startsWith("DELETE 204"));
        }
    }

    @Test
    public void aFailedSendShowsTheShareError() throws Exception {
        RecordingService service = recorder.start(null);
        recorder.fix(-6.2, 106.8, System.currentTimeMillis(), 5f, 5f);
        // The send to this address fails, so sharing records an error instead of a time.
        recorder.call("share", share("https://localhost:1", List.of("budi")));
        await(() -> snapshot().get("shareError") != null);
        assertEquals("Lokasi belum terkirim. Mencoba lagi…", snapshot().get("shareError"));
        // lastShared stays 0 after a failed send.
        assertEquals(0L, snapshot().get("lastShared"));
        assertNotEquals("", service.tripId);
    }

    @Test
    public void sharingRefusesPlainHttpAndACallWithoutARunningTrip() {
        // With no trip running, the call is refused with code RECORDER.
        assertEquals("RECORDER", recorder.call("share", share("https://localhost:1", List.of("budi"))).code);
        recorder.start(null);
        // A plain http base URL is refused with code RECORDER and the message checked below.
        Reply plain = recorder.call("share", share("http://localhost:1", List.of("budi")));
        assertEquals("RECORDER", plain.code);
        assertEquals("Berbagi memerlukan server HTTPS.", plain.message);
    }
}
