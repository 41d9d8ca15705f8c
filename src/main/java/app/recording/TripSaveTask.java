package app.recording;

import kotlin.jvm.internal.Intrinsics;

import dev.talralia.touring_yuk.RecordingService;

import org.json.JSONObject;

// Sends the trip data and posts the outcome back through the service's handler.
public final class TripSaveTask implements Runnable {
    public final String trip;
    public final String mode;
    public final JSONObject json;
    public final int generation;
    public final RecordingService service;

    public TripSaveTask(RecordingService service, String trip, String mode, JSONObject json, int gen) {
        this.service = service;
        this.trip = trip;
        this.mode = mode;
        this.json = json;
        this.generation = gen;
    }

    @Override
    public final void run() {
        // A null json fails here before anything is sent.
        Intrinsics.checkNotNull(json);
        // The send runs on the thread executing this task. The outcome is posted to the service
        // handler, so service fields change only on that handler's thread.
        boolean sent = RecordingService.sendPresence(trip, mode, json, false);
        // The generation lets the callback ignore results from an earlier session.
        service.handler.post(new SaveCompletedCallback(service, generation, sent));
    }
}
