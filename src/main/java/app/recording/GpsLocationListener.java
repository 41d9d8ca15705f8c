/*
 * Filters the location fixes delivered to this listener and, while the service is recording,
 * appends accepted points to the trip database, keeping the service's point count, distance and
 * segment counter in step with the stored rows. Each fix that passes the quality check becomes the
 * service's lastLocation and is handed to uploadLocation, whether or not a trip is recording. A
 * fix that moves too far or too fast for the time gap starts a new segment. Fixes that barely move
 * are thinned. The provider callbacks only set the service's user-facing problem text.
 */
package app.recording;

import kotlin.jvm.internal.Intrinsics;

import android.location.Location;
import android.location.LocationListener;
import android.os.SystemClock;

import dev.talralia.touring_yuk.RecordingService;

public final class GpsLocationListener implements LocationListener {
    public final RecordingService service;

    public GpsLocationListener(RecordingService recordingService) {
        this.service = recordingService;
    }

    @Override // android.location.LocationListener
    public void onLocationChanged(Location location) {
        double step;
        Intrinsics.checkNotNullParameter(location, "location");
        RecordingService recordingService = this.service;
        final float accuracy = location.getAccuracy();
        // Age of the fix in milliseconds. A negative value means the fix is stamped ahead of now;
        // up to 2 s of that is tolerated.
        final long ageMillis = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000;
        float speed = location.getSpeed();
        // Negative speed is clamped to zero before the range check. In the check, the Math.abs(x)
        // <= Float.MAX_VALUE tests fail for NaN and infinity.
        if (speed < 0.0f) {
            speed = 0.0f;
        }
        // Only fixes that are accurate, recent and at a plausible speed are used.
        if (!(Math.abs(accuracy) <= Float.MAX_VALUE) || accuracy < 0.0f || accuracy > 35.0f
                || ageMillis < -2000L || ageMillis > 15000L
                || !(Math.abs(speed) <= Float.MAX_VALUE) || speed < 0.0f || speed > 75.0f) {
            // A rejected fix leaves lastLocation, the counters and the stored points untouched;
            // only the problem text changes.
            recordingService.problem = "Akurasi GPS rendah. Menunggu titik yang lebih baik.";
            return;
        }
        recordingService.lastLocation = location;
        recordingService.problem = null;
        // Shares the accepted fix; uploadLocation's throttle decides whether it is sent now.
        recordingService.uploadLocation();
        // Points are stored only in the "recording" state; otherwise the fix has already been
        // shared and nothing more happens.
        if (Intrinsics.areEqual(recordingService.state, "recording")) {
            Location lastPoint = recordingService.segmentStartLocation;
            if (lastPoint != null) {
                // A fix that is not newer than the previous stored point is dropped, which also
                // keeps seconds below positive.
                if (location.getTime() <= lastPoint.getTime()) {
                    return;
                }
                double distanceTo = lastPoint.distanceTo(location);
                // Example: 100 m in 4 s is 25 m/s and is accepted; 400 m in 4 s is 100 m/s, over
                // 75, so it is a jump. A gap over 20 s is also a jump.
                double seconds = (location.getTime() - lastPoint.getTime()) / 1000.0d;
                float reportedSpeed = location.getSpeed();
                // null marks an implausible jump; 0.0 marks standing still within the accuracy.
                Double accepted;
                if (seconds <= 0.0d || seconds > 20.0d || distanceTo / seconds > 75.0d) {
                    accepted = null;
                } else if (reportedSpeed < 0.8f && distanceTo < Math.max(5.0d, accuracy * 0.5d)) {
                    accepted = 0.0d;
                } else {
                    accepted = distanceTo;
                }
                if (accepted == null) {
                    // Start a new segment after a jump.
                    recordingService.segmentCount++;
                    recordingService.segmentStartLocation = null;
                    step = 0.0d;
                } else {
                    step = accepted;
                }
                // While standing still, store a point at most every 15 seconds.
                if (accepted != null && accepted == 0.0d && location.getTime() - lastPoint.getTime() < 15000L) {
                    // Nothing is stored, so lastPoint stays the reference for measuring the next
                    // fix.
                    return;
                }
            } else {
                // The first point of a segment adds no distance.
                step = 0.0d;
            }
            try {
                TripDatabase tripDatabase = recordingService.store;
                if (tripDatabase == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                // seq is pointCount + 1 and distance is the running total including this step. The
                // counters advance only after the insert succeeds, so after a failure the next fix
                // reuses the same seq.
                tripDatabase.insertPoint(recordingService.tripId, recordingService.pointCount + 1L, location,
                        recordingService.segmentCount, recordingService.currentElapsedMillis(), recordingService.distanceMeters + step);
                recordingService.pointCount += 1L;
                recordingService.distanceMeters += step;
                recordingService.segmentStartLocation = location;
            } catch (Exception e) {
                // A storage failure stops recording through pause, with the reason left in
                // problem.
                recordingService.problem = "Gagal menyimpan titik GPS. Periksa ruang perangkat.";
                recordingService.pause();
            }
        }
    }

    @Override // android.location.LocationListener
    public void onProviderEnabled(String provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        this.service.problem = "Mencari sinyal GPS…";
    }

    @Override // android.location.LocationListener
    public void onProviderDisabled(String provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        this.service.problem = "GPS mati. Aktifkan lokasi perangkat.";
    }
}
