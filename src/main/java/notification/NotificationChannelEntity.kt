/*
 * Holds one lazily made NotificationChannel for the ongoing-recording notification. prepare must
 * run before build, because build dereferences the field with !! and throws NullPointerException
 * if it is still null.
 */
package notification

import android.app.NotificationChannel
import android.app.NotificationManager

/** Kanal notifikasi "touring_recording" untuk pemberitahuan perekaman yang sedang berjalan. */
object NotificationChannelEntity {
    private var channel: NotificationChannel? = null

    fun prepare() {
        if (channel == null) {
            channel = NotificationChannel("touring_recording", "Perekaman perjalanan", NotificationManager.IMPORTANCE_LOW)
        }
    }

    /**
     * Each build sets the description and the badge flag again on the same stored instance.
     */
    fun build(): NotificationChannel =
        channel!!.apply {
            description = "Tampil selama perjalanan direkam atau lokasi dibagikan."
            setShowBadge(false)
        }
}
