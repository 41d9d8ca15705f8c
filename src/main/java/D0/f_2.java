/*
 * Reads the running app's own package record from the package manager and returns its package
 * name, version name and version code as a map for a method-channel reply.
 */
package D0;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

/** The installed app's version, as the "info" call answers it. */
public final class f_2 {
    public static HashMap<String, Object> V(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        HashMap<String, Object> version = new HashMap<>();
        version.put("packageName", info.packageName);
        version.put("versionName", info.versionName);
        // getLongVersionCode gives a long, so callers get the code as a Long rather than an
        // Integer.
        version.put("versionCode", info.getLongVersionCode());
        return version;
    }
}
