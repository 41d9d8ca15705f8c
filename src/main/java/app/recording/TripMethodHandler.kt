/*
 * TripMethodHandler answers method calls in one of two modes chosen at construction. Mode 0
 * answers only "info". Any other mode controls trip recording: it uses the running
 * RecordingService when one exists and otherwise reads or changes TripDatabase directly, closing
 * the database after each call. In that mode any Exception is reported with the code "RECORDER".
 */
package app.recording

import C1.f_2
import C1.p_2

import D1.m_2

import android.content.Intent
import android.os.Build

import dev.talralia.touring_yuk.MainActivity
import dev.talralia.touring_yuk.RecordingService

class TripMethodHandler(val activity: MainActivity, val mode: Int) : m_2 {
    override fun l(call: f_2, result: p_2) {
        when (mode) {
            0 -> when (call.g) {
                "info" -> try {
                    // If reading the info throws, the caller gets the "APP_INFO" error instead.
                    result.c(D0.f_2.V(activity))
                } catch (e: Exception) {
                    result.a("APP_INFO", "Versi aplikasi belum bisa dibaca", null)
                }
                else -> result.b()
            }
            else -> try {
                // The service is read once per call; it is null when no recording service is
                // running.
                val service = RecordingService.instance
                // Without a service, "finish" writes the active trip's stored elapsed and distance
                // back as finished. "share" calls error, which the catch reports. "snapshot"
                // reports a trip still marked recording as interrupted in the returned copy only.
                // "points" needs an id and defaults after to 0. "history" returns finished trips
                // newest first, at most 500, each with its point count. "delete" only removes
                // finished trips.
                when (call.g) {
                    "start", "resume" -> {
                        // A running service is resumed rather than started a second time; a new
                        // one defaults to "motor" mode.
                        if (service != null) service.resume()
                        else {
                            val intent = Intent(activity, RecordingService::class.java)
                                .putExtra("mode", call.k<String>("mode") ?: "motor")
                            // From Android O on, the service is started as a foreground service.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) activity.startForegroundService(intent)
                            else activity.startService(intent)
                        }
                        // The reply is sent as soon as the start is requested, before the service
                        // has run.
                        result.c(null)
                    }
                    "pause" -> { service?.pause(); result.c(null) }
                    "finish" -> { service?.finish(); if (service == null) TripDatabase(activity).use { it.getActiveTrip()?.let { t -> it.updateTripStatus(t["id"] as String, "finished", (t["elapsed"] as Number).toLong(), (t["distance"] as Number).toDouble()) } }; result.c(null) }
                    "share" -> { service?.startSharing(call.k<String>("api") ?: "", call.k<String>("token") ?: "", call.k<List<String>>("recipients") ?: emptyList()) ?: error("Mulai perjalanan sebelum berbagi."); result.c(null) }
                    "snapshot" -> if (service != null) result.c(service.buildStatus()) else TripDatabase(activity).use { db -> val t = db.getActiveTrip()?.toMutableMap(); if (t != null && t["status"] == "recording") t["status"] = "interrupted"; result.c(mapOf("trip" to t, "recipients" to emptyList<Any?>())) }
                    "points" -> TripDatabase(activity).use { result.c(it.queryPointsAfter(call.k<String>("id")!!, (call.k<Number>("after") ?: 0).toLong())) }
                    "history" -> TripDatabase(activity).use { db -> result.c(db.readableDatabase.rawQuery("SELECT *, (SELECT count(*) FROM points WHERE trip=trips.id) AS count FROM trips WHERE status='finished' ORDER BY started DESC LIMIT 500", null).use { c -> buildList { while (c.moveToNext()) add(TripDatabase.rowToMap(c)) } }) }
                    "delete" -> TripDatabase(activity).use { db -> db.writableDatabase.delete("trips", "id=? AND status='finished'", arrayOf(call.k<String>("id")!!)); result.c(null) }
                    else -> result.b()
                }
            } catch (e: Exception) {
                result.a("RECORDER", e.message ?: "Perekaman tidak tersedia", null)
            }
        }
    }
}
