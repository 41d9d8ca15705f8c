/*
 * Runs on the service's handler once a TripSaveTask send has finished. uploadInFlight is cleared
 * even for a stale result, so another upload can start. shareError and lastSharedAt change only
 * while the task's generation still equals sessionSerial.
 */
package app.recording;

import dev.talralia.touring_yuk.RecordingService;

// Records the outcome of a send, but only if it belongs to the current session.
public final class SaveCompletedCallback implements Runnable {
    public final int generation;
    public final boolean sent;
    public final RecordingService service;

    public SaveCompletedCallback(RecordingService service, int generation, boolean sent) {
        this.service = service;
        this.generation = generation;
        this.sent = sent;
    }

    @Override
    public final void run() {
        RecordingService recordingService = this.service;
        recordingService.uploadInFlight.set(false);
        if (generation == recordingService.sessionSerial) {
            recordingService.shareError = sent ? null : "Lokasi belum terkirim. Mencoba lagi…";
            if (sent) {
                recordingService.lastSharedAt = System.currentTimeMillis();
            }
        }
    }
}
