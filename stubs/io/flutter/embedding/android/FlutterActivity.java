/*
 * Keeps one handler per channel name, and a later registration replaces the earlier one.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import C1.f_2;
import C1.p_2;

import D1.m_2;

import flutter.ActivityResultListener;

/**
 * Stand-in for the Flutter host activity. No engine, codec or messenger: it keeps the handler of
 * each method channel, lets the Dart side's part send a method call to a channel, and hands
 * activity results to the registered listeners.
 */
public class FlutterActivity extends Activity {
    private final Map<String, m_2> handlers = new HashMap<>();
    private final List<ActivityResultListener> resultListeners = new ArrayList<>();

    public void setMethodCallHandler(String channel, m_2 handler) {
        handlers.put(channel, handler);
    }

    public void addActivityResultListener(ActivityResultListener listener) {
        resultListeners.add(listener);
    }

    /** The Dart side's call; a channel without a handler answers not implemented. */
    public void invokeMethod(String channel, String method, Object arguments, p_2 result) {
        m_2 handler = handlers.get(channel);
        if (handler == null) {
            result.b();
        } else {
            handler.l(new f_2(method, arguments), result);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener listener : resultListeners) {
            // The first listener that returns true stops the rest and the superclass call.
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
