/*
 * Each test writes trips straight into a TripDatabase through the trip helper, then reads and
 * changes them through the Recorder's channel calls and checks the replies: maps and lists, with
 * counts and seq numbers as Long.
 */
package dev.talralia.touring_yuk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;

import app.recording.TripDatabase;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recorder channel's calls when no service runs: they read and write the stored trips. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final Recorder recorder = new Recorder();
    /**
     * Opened on the Recorder's activity so that the channel calls read the same trips this test
     * writes.
     */
    private final TripDatabase store = new TripDatabase(recorder.activity);

    /**
     * Makes a motor trip with points seq 1 to points, each an empty gps Location, then sets its
     * status with elapsed 1_000; points 0 gives a trip with no points.
     */
    private String trip(String status, int points) {
        String id = store.createTrip("motor");
        for (int seq = 1; seq <= points; seq++) {
            store.insertPoint(id, seq, new Location("gps"), 1, 0L, 0.0);
        }
        store.updateTripStatus(id, status, 1_000L, 12.5);
        return id;
    }

    @Test
    public void snapshotShowsALeftRecordingTripInterruptedAndFinishMarksItFinished() {
        String id = trip("recording", 2);
        // Left as recording with no service running, the trip shows as interrupted; count is its 2
        // points.
        assertEquals("interrupted", recorder.trip().get("status"));
        assertEquals(2L, recorder.trip().get("count"));

        // Finish takes no id: it acts on the open trip, after which no trip is open and history
        // holds it.
        recorder.call("finish", null);
        assertNull(recorder.trip());
        Map<?, ?> finished = (Map<?, ?>) ((List<?>) recorder.call("history", null).value).get(0);
        assertEquals(id, finished.get("id"));
        assertEquals(1_000L, finished.get("elapsed"));
    }

    @Test
    public void pointsComeInOrderAfterTheGivenSeqAtMost1000() {
        // With 1_003 points and after 2, the reply is seq 3 to 1_002, cut at 1_000 entries.
        String id = trip("finished", 1_003);
        List<?> points = (List<?>) recorder.call("points", Map.of("id", id, "after", 2)).value;
        assertEquals(1_000, points.size());
        assertEquals(3L, ((Map<?, ?>) points.get(0)).get("seq"));
        assertEquals(1_002L, ((Map<?, ?>) points.get(999)).get("seq"));
        // After the last seq gives an empty list, while no arguments give the RECORDER error code.
        assertEquals(0, ((List<?>) recorder.call("points", Map.of("id", id, "after", 1_003)).value).size());
        assertEquals("RECORDER", recorder.call("points", null).code);
    }

    @Test
    public void historyListsFinishedTripsNewestFirstWithCounts() throws Exception {
        String older = trip("finished", 1);
        // Keeps the two trips' times apart so that newest-first order is decided.
        Thread.sleep(5);
        String newer = trip("finished", 3);
        trip("paused", 0);
        List<?> history = (List<?>) recorder.call("history", null).value;
        assertEquals(2, history.size());
        assertEquals(newer, ((Map<?, ?>) history.get(0)).get("id"));
        assertEquals(3L, ((Map<?, ?>) history.get(0)).get("count"));
        assertEquals(older, ((Map<?, ?>) history.get(1)).get("id"));
    }

    @Test
    public void deleteRemovesAFinishedTripWithItsPointsButNeverAnOpenOne() {
        String finished = trip("finished", 2);
        String open = trip("paused", 1);
        recorder.call("delete", Map.of("id", finished));
        // Deleting the open trip does nothing: afterwards it is still current and still paused.
        recorder.call("delete", Map.of("id", open));
        assertEquals(0, ((List<?>) recorder.call("history", null).value).size());
        assertEquals(0, ((List<?>) recorder.call("points", Map.of("id", finished)).value).size());
        assertEquals(open, recorder.trip().get("id"));
        assertEquals("paused", recorder.trip().get("status"));
    }
}
