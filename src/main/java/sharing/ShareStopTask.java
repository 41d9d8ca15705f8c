/*
 * Runnable that ends a trip's location sharing by calling RecordingService.sendPresence with a
 * JSON body holding only the trip id. The trip id, URL and token are fixed when the task is made.
 * A trip that changes after queuing therefore still gets its own stop request.
 */
package sharing;

import dev.talralia.touring_yuk.RecordingService;

import java.util.Collections;

import org.json.JSONObject;

// Tells the server that the sharing session of the trip has ended (DELETE {url}/v1/presence).
public final class ShareStopTask implements Runnable {
    public final String trip;
    public final String url;
    public final String token;
    public final int kind;

    public ShareStopTask(RecordingService service, String url, String token, int kind) {
        // The trip is taken when the stop is queued.
        this.trip = service.tripId;
        this.url = url;
        this.token = token;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RecordingService.sendPresence(url, token, new JSONObject(Collections.singletonMap("trip", trip)), true);
    }
}
