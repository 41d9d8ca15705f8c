/*
 * Registers three method-channel handlers when the activity is created. Two TripMethodHandler
 * instances, told apart by 0 and 1, serve the app and recorder channels. A PluginHandler joins the
 * share starter k_2 with a result listener. The same listener object is also added as an
 * activity-result listener, so a chooser's outcome can reach the share call that started it.
 */
package dev.talralia.touring_yuk

import android.os.Bundle

import app.plugins.PluginHandler
import app.recording.TripMethodHandler

import io.flutter.embedding.android.FlutterActivity

import java.util.concurrent.atomic.AtomicBoolean

import share.ShareResultListener

class MainActivity : FlutterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMethodCallHandler(APP_CHANNEL, TripMethodHandler(this, 0))
        setMethodCallHandler(RECORDER_CHANNEL, TripMethodHandler(this, 1))
        // No share is pending yet, so the first call needs no "unavailable" answer.
        val shareResult = ShareResultListener().apply { handled = AtomicBoolean(true) }
        setMethodCallHandler(SHARE_CHANNEL, PluginHandler(Q0.k_2(this), shareResult))
        addActivityResultListener(shareResult)
    }

    companion object {
        const val APP_CHANNEL = "dev.talralia.touring_yuk/app"
        const val RECORDER_CHANNEL = "dev.talralia.touring_yuk/recorder"
        const val SHARE_CHANNEL = "dev.fluttercommunity.plus/share"
    }
}
