/*
 * Always starts in the foreground with the location service type.
 */
package io.flutter.plugin.platform;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

import dev.talralia.touring_yuk.RecordingService;

/** Stand-in for the API 29+ foreground start: location type, RecordingService's notification id. */
public final class q_2 {
    public static void n(Service service, Notification notification) {
        service.startForeground(RecordingService.NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
    }
}
