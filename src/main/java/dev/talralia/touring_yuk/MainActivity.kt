package dev.talralia.touring_yuk

import android.os.Bundle

import app.recording.TripMethodHandler

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMethodCallHandler(APP_CHANNEL, TripMethodHandler(this, 0))
        setMethodCallHandler(RECORDER_CHANNEL, TripMethodHandler(this, 1))
    }

    companion object {
        const val APP_CHANNEL = "dev.talralia.touring_yuk/app"
        const val RECORDER_CHANNEL = "dev.talralia.touring_yuk/recorder"
    }
}
