/*
 * Runs a foreground service that records a trip and can share the latest GPS fix with a list of
 * recipients. A start command loads or creates the active trip, enters the recording state, goes
 * foreground, and starts location updates plus a one-second notification tick. Later calls to
 * pause, resume, finish and the sharing methods change the same state fields and then re-register
 * location updates through updateLocationUpdates. Elapsed time is kept as a banked total plus the
 * live time since the last resume. Uploads and share stops are queued on one background executor,
 * and each queued task gets the sessionSerial current when it was queued.
 */
package dev.talralia.touring_yuk

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import io.flutter.plugin.platform.q_2

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONArray
import org.json.JSONObject

import app.recording.GpsLocationListener
import app.recording.TripDatabase
import app.recording.TripSaveTask

import notification.NotificationChannelEntity
import sharing.ShareStopTask

/** Layanan latar depan untuk merekam perjalanan dan berbagi lokasi ke teman. */
class RecordingService : Service() {
    /**
     * Assigned in onCreate, so it must not be touched before the service is created; it is closed
     * in onDestroy.
     */
    lateinit var store: TripDatabase
    lateinit var locationManager: LocationManager
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    /**
     * Has a single thread, so queued upload and stop tasks run one at a time in the order they
     * were submitted.
     */
    val executor = Executors.newSingleThreadExecutor()
    @JvmField
    val uploadInFlight = AtomicBoolean(false)
    @JvmField
    var tripId = ""
    /**
     * Holds "recording", "paused" or "finished", and stays "paused" until onStartCommand loads a
     * trip.
     */
    @JvmField
    var state = "paused"
    /**
     * Time banked up to the latest pause; currentElapsedMillis adds the live part.
     */
    var elapsedMillis = 0L
    /**
     * Read from elapsedRealtime, which is monotonic, so changes to the wall clock do not distort
     * the elapsed time.
     */
    var resumedAtMillis = 0L
    @JvmField
    var distanceMeters = 0.0
    @JvmField
    var pointCount = 0L
    @JvmField
    var segmentStartLocation: Location? = null
    @JvmField
    var lastLocation: Location? = null
    @JvmField
    var problem: String? = null
    var recipients = emptyList<String>()
    var serverUrl = ""
    var shareToken = ""
    var lastUploadAt = 0L
    @JvmField
    var segmentCount = 0
    /**
     * Incremented by every startSharing and stopSharing call, so the value captured by an upload
     * identifies the sharing session it belongs to.
     */
    @JvmField
    var sessionSerial = 0
    @JvmField
    var lastSharedAt = 0L
    @JvmField
    var shareError: String? = null
    var lastPointAt = 0L

    val locationListener = GpsLocationListener(this)

    /**
     * Reposts itself every second only while recording or sharing. Once neither holds, it stops,
     * and only onStartCommand posts it again.
     */
    val tickTask =
        object : Runnable {
            override fun run() {
                if (state == "recording" || recipients.isNotEmpty()) {
                    updateNotification()
                    handler.postDelayed(this, 1000)
                }
            }
        }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        store = TripDatabase(this)
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        NotificationChannelEntity.prepare()
        manager.createNotificationChannel(NotificationChannelEntity.build())
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The notification action toggles the trip: it pauses while recording and resumes
        // otherwise.
        if (intent?.action == "pause" && tripId.isNotEmpty()) {
            if (state == "recording") pause() else resume()
            return START_NOT_STICKY
        }
        // Any other start while a trip is loaded is ignored, so a repeated start never creates a
        // second trip.
        if (tripId.isNotEmpty()) return START_NOT_STICKY

        try {
            val active = store.activeTrip
            // Reuses the stored active trip if there is one; otherwise it creates a trip using the
            // "mode" extra, defaulting to "motor".
            tripId = active?.get("id") as String? ?: store.createTrip(intent?.getStringExtra("mode") ?: "motor")
            elapsedMillis = (active?.get("elapsed") as Number?)?.toLong() ?: 0L
            distanceMeters = (active?.get("distance") as Number?)?.toDouble() ?: 0.0
            pointCount = ((active?.get("count") as Number?)?.toLong() ?: 0L)
            // Widened to Long before adding 1 and clamped to Int.MAX_VALUE, so toInt cannot wrap;
            // a count of 0 gives 1.
            segmentCount = minOf(Int.MAX_VALUE.toLong(), pointCount + 1L).toInt()
            state = "recording"
            resumedAtMillis = SystemClock.elapsedRealtime()
            // On API 29 and later, the foreground start goes through q_2.n with the same
            // notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                q_2.n(this, buildNotification())
            } else {
                startForeground(NOTIFICATION_ID, buildNotification())
            }
            updateLocationUpdates()
            handler.post(tickTask)
        } catch (_: Exception) {
            problem = "Izin GPS atau layanan lokasi belum tersedia."
            if (tripId.isNotEmpty()) store.updateTripStatus(tripId, "interrupted", elapsedMillis, distanceMeters)
            stopSelf()
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Stops ticks and GPS first so no callback runs against a closing store. stopSharing
        // queues its task before shutdown, and shutdown still runs tasks that are already queued.
        handler.removeCallbacksAndMessages(null)
        locationManager.removeUpdates(locationListener)
        if (state != "finished" && tripId.isNotEmpty()) {
            try {
                store.updateTripStatus(tripId, "interrupted", currentElapsedMillis(), distanceMeters)
            } catch (_: Exception) {
            }
        }
        stopSharing()
        executor.shutdown()
        instance = null
        store.close()
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
        super.onDestroy()
    }

    /**
     * Starts a new segment: clears the segment start and counts the segment before saving, then
     * switches GPS to the one-second interval.
     */
    fun resume() {
        if (state == "recording") return
        state = "recording"
        resumedAtMillis = SystemClock.elapsedRealtime()
        segmentStartLocation = null
        segmentCount += 1
        store.updateTripStatus(tripId, state, elapsedMillis, distanceMeters)
        updateLocationUpdates()
        updateNotification()
    }

    fun updateLocationUpdates() {
        // Without fine location permission, the method sets problem and leaves any existing
        // registration untouched.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            problem = "Izinkan lokasi presisi untuk merekam."
            return
        }
        // Removes before requesting so that only one registration exists and its interval matches
        // the current state. When paused with no recipients, the listener is left unregistered.
        locationManager.removeUpdates(locationListener)
        val recording = state == "recording"
        if (!recording && recipients.isEmpty()) return
        // Interval rapat saat merekam, longgar saat hanya berbagi.
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            if (recording) 1_000L else 10_000L,
            0f,
            locationListener,
            Looper.getMainLooper(),
        )
    }

    fun finish() {
        // Banks the time before state leaves "recording", because currentElapsedMillis adds live
        // time only in that state.
        elapsedMillis = currentElapsedMillis()
        state = "finished"
        store.updateTripStatus(tripId, state, elapsedMillis, distanceMeters)
        stopSharing()
        handler.removeCallbacks(tickTask)
        locationManager.removeUpdates(locationListener)
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * For example, with elapsedMillis 60000, resumedAtMillis 100000 and now 105000, the result is
     * 65000 while recording and 60000 otherwise.
     */
    fun currentElapsedMillis(): Long =
        elapsedMillis + if (state == "recording") SystemClock.elapsedRealtime() - resumedAtMillis else 0L

    fun pause() {
        if (state != "recording") return
        // Must run before state becomes "paused", or the time since the last resume would be lost.
        elapsedMillis = currentElapsedMillis()
        state = "paused"
        segmentStartLocation = null
        segmentCount += 1
        try {
            store.updateTripStatus(tripId, state, elapsedMillis, distanceMeters)
            updateLocationUpdates()
            updateNotification()
        } catch (_: Exception) {
            // Kegagalan menyimpan status diabaikan.
        }
    }

    fun startSharing(baseUrl: String, token: String, ids: List<String>) {
        // An empty list is treated as a stop. require throws IllegalArgumentException for a
        // non-HTTPS URL, an empty token, or more than 20 ids counted before duplicates are
        // removed.
        if (ids.isEmpty()) return stopSharing()
        require(baseUrl.startsWith("https://")) { "Berbagi memerlukan server HTTPS." }
        require(token.isNotEmpty() && ids.size <= 20)
        // Ends the running session first, so its server gets a stop request with the old
        // credentials.
        if (recipients.isNotEmpty()) stopSharing()
        sessionSerial += 1
        // Trailing slashes are trimmed so that "$baseUrl/v1/presence" has exactly one slash.
        serverUrl = baseUrl.trimEnd('/')
        shareToken = token
        recipients = ids.distinct()
        // Resetting this lets the uploadLocation call below pass the 10-second throttle at once.
        lastUploadAt = 0L
        lastSharedAt = 0L
        shareError = null
        updateLocationUpdates()
        uploadLocation()
        updateNotification()
    }

    fun stopSharing() {
        // The old URL and token are captured before they are cleared, because the stop task needs
        // them. serverUrl itself is not cleared.
        val finalUrl = serverUrl
        val finalToken = shareToken
        sessionSerial += 1
        recipients = emptyList()
        shareToken = ""
        lastSharedAt = 0L
        shareError = null
        // GPS is removed only when paused, since recording still needs the updates.
        if (state == "paused") locationManager.removeUpdates(locationListener)
        if (finalUrl.isNotEmpty() && finalToken.isNotEmpty()) {
            executor.execute(ShareStopTask(this, finalUrl, finalToken, 1))
        }
        updateNotification()
    }

    fun uploadLocation() {
        if (recipients.isEmpty() || uploadInFlight.get() || state == "finished") return
        val now = System.currentTimeMillis()
        // Throttles uploads to one per 10 s; for example, now 100000 with lastUploadAt 95000
        // returns early.
        if (now - lastUploadAt < 10_000) return
        val location = lastLocation ?: return
        // Skips fixes older than 15 s by wall clock, comparing against the fix's UTC time.
        if (now - location.time > 15_000) return
        lastUploadAt = now
        uploadInFlight.set(true)
        // URL, token and serial are snapshotted on this thread so the background task is
        // unaffected by later changes.
        val serial = sessionSerial
        val finalUrl = serverUrl
        val finalToken = shareToken
        val body =
            JSONObject()
                .put("trip", tripId)
                .put("recipients", JSONArray(recipients))
                    .put("lat", location.latitude)
                    .put("lng", location.longitude)
                .put("accuracy", location.accuracy)
                .put("captured_at", location.time)
        executor.execute(TripSaveTask(this, finalUrl, finalToken, body, serial))
    }

    fun updateNotification() {
        // Skipped after finish so the notification removed by stopForeground is not posted again.
        if (state == "finished") return
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(NOTIFICATION_ID, buildNotification())
    }

    fun buildNotification(): Notification {
        // Request codes 0 and 1 keep the two PendingIntents distinct. FLAG_IMMUTABLE is required
        // on Android 12 and later.
        val open =
            PendingIntent.getActivity(
                this,
                0,
                Intent(this, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
        val pause =
            PendingIntent.getService(
                this,
                1,
                Intent(this, RecordingService::class.java).setAction("pause"),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
        return NotificationCompat.Builder(this, "touring_recording")
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle(if (state == "recording") "Touring Yuk · Merekam" else "Touring Yuk · Dijeda")
            .setContentText(if (recipients.isEmpty()) "Lokasi hanya untukmu · ketuk untuk membuka" else "Berbagi ke ${recipients.size} teman · ketuk untuk mengatur")
            .setContentIntent(open)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .addAction(android.R.drawable.ic_media_pause, if (state == "recording") "Jeda" else "Lanjut", pause)
            .build()
    }

    fun buildStatus(): Map<String, Any?> {
        val fix =
            lastLocation?.let {
                mapOf(
                    "lat" to it.latitude,
                    "lng" to it.longitude,
                    "speed" to it.speed,
                    "accuracy" to it.accuracy,
                    "heading" to it.bearing,
                    "time" to it.time,
                )
            }

        // store.activeTrip is read on the calling thread each time a status is built.
        return mapOf(
            "trip" to store.activeTrip,
            "fix" to fix,
            "problem" to problem,
            "recipients" to recipients,
            "lastShared" to lastSharedAt,
            "shareError" to shareError,
        )
    }

    companion object {
        const val NOTIFICATION_ID = 7401

        /**
         * Volatile so other threads see the instance set in onCreate and cleared in onDestroy.
         */
        @JvmField
        @Volatile
        var instance: RecordingService? = null

        /**
         * Sends the JSON body, including on DELETE, with a bearer token. It returns true only for
         * a 2xx status. Redirects are not followed, so a 3xx counts as failure, and any exception,
         * including a 5-second connect or read timeout, returns false.
         */
        @JvmStatic
        fun sendPresence(baseUrl: String, token: String, body: JSONObject, delete: Boolean): Boolean {
            var connection: HttpURLConnection? = null
            return try {
                connection = (URL("$baseUrl/v1/presence").openConnection() as HttpURLConnection).apply {
                    requestMethod = if (delete) "DELETE" else "PUT"
                    connectTimeout = 5_000
                    readTimeout = 5_000
                    instanceFollowRedirects = false
                    setRequestProperty("Authorization", "Bearer $token")
                    setRequestProperty("Content-Type", "application/json")
                    doOutput = true
                }
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                connection.responseCode in 200..299
            } catch (_: Exception) {
                false
                } finally {
                    // Runs on success and failure alike, so the connection is always released.
                    connection?.disconnect()
                }
        }
    }
}
