/*
 * Hands each call straight to the platform method.
 */
package platform;

import android.app.AppOpsManager;
import android.content.Context;

/** Stand-in for AndroidX's API 29 app-op calls. */
public final class AppOpsApi29 {
    public static AppOpsManager getAppOpsManager(Context context) {
        return context.getSystemService(AppOpsManager.class);
    }

    public static int checkOpNoThrow(AppOpsManager appOps, String op, int uid, String packageName) {
        return appOps.checkOpNoThrow(op, uid, packageName);
    }

    public static String getOpPackageName(Context context) {
        return context.getOpPackageName();
    }
}
