/*
 * Holds the URL, token, JSON payload and the session generation captured when the task was built.
 * run makes the sendPresence call on whatever thread runs the task. It then posts the boolean
 * result, with that generation, as a SaveCompletedCallback to the service handler, so service
 * fields change only on the handler's thread.
 */
package app.recording;

import kotlin.jvm.internal.Intrinsics;

import dev.talralia.touring_yuk.RecordingService;

import org.json.JSONObject;

// Sends the location to the presence server and posts the outcome back through the service's handler.
public final class TripSaveTask implements Runnable {
    public final String baseUrl;
    public final String token;
    public final JSONObject json;
    public final int generation;
    public final RecordingService service;

    public TripSaveTask(RecordingService service, String baseUrl, String token, JSONObject json, int generation) {
        this.service = service;
        this.baseUrl = baseUrl;
        this.token = token;
        this.json = json;
        this.generation = generation;
    }

    @Override
    public final void run() {
        // The task fails here, before any send, if it was built without a payload.
        Intrinsics.checkNotNull(json);
        boolean sent = RecordingService.sendPresence(baseUrl, token, json, false);
        service.handler.post(new SaveCompletedCallback(service, generation, sent));
    }
}
