/*
 * Receives the share chooser's callback broadcast and stores the package name of the picked app in
 * a static field. The value stays there until the next pick overwrites it.
 */
package dev.fluttercommunity.plus.share;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/** The share chooser's callback: keeps the app the user picked until the share result is sent. */
public class SharePlusPendingIntent extends BroadcastReceiver {
    public static String result = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        // A broadcast without EXTRA_CHOSEN_COMPONENT leaves the earlier value in place.
        if (chosen != null) {
            result = chosen.getPackageName();
        }
    }
}
