/*
 * Registers broadcast receivers across Android versions and starts foreground services. A
 * not-exported receiver given no permission is bound to the package's dynamic receiver permission.
 * That permission must be granted and its app-op allowed, or a RuntimeException is thrown. The
 * receiver is then registered with that permission and without flags. Every other registration
 * goes to the flags overload.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import platform.AppOpsHelper;

/** Wrappers for receiver registration and foreground service start. */
public abstract class ReceiverRegistration {

  public static Intent registerReceiverCompat(
      Context context,
      BroadcastReceiver receiver,
      IntentFilter filter,
      String broadcastPermission,
      Handler scheduler,
      int flags) {
    // A not-exported receiver without an explicit permission is guarded by the app's own
    // dynamic permission, which must be granted and whose app-op must be allowed.
    if ((flags & Context.RECEIVER_NOT_EXPORTED) != 0 && broadcastPermission == null) {
      String dynamicPermission =
          context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
      int pid = android.os.Process.myPid();
      int uid = android.os.Process.myUid();
      String packageName = context.getPackageName();
      int permissionCheck = context.checkPermission(dynamicPermission, pid, uid);
      boolean isPermissionGranted = permissionCheck != PackageManager.PERMISSION_DENIED;
      // A granted permission that maps to no app-op is decided by the grant alone.
      String op = isPermissionGranted ? AppOpsHelper.permissionToOp(dynamicPermission) : null;
      if (isPermissionGranted && op != null) {
        // With no package name, the uid's first package is used; if the uid has none, the
        // permission counts as denied.
        if (packageName == null) {
          String[] packages = context.getPackageManager().getPackagesForUid(uid);
          if (packages != null && packages.length > 0) {
            packageName = packages[0];
          } else {
            isPermissionGranted = false;
          }
        }

        if (isPermissionGranted) {
          int mode;
          // uid is this process's own uid, so the branch turns on whether packageName is still the
          // context's own package name.
          if (android.os.Process.myUid() == uid
              && java.util.Objects.equals(context.getPackageName(), packageName)) {
            // From Android 10 the op must be allowed for the calling uid and then for this uid
            // under the context's op package name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              android.app.AppOpsManager appOps =
                  platform.AppOpsApi29.getAppOpsManager(context);
              mode =
                  platform.AppOpsApi29.checkOpNoThrow(
                      appOps, op, android.os.Binder.getCallingUid(), packageName);
              if (mode == android.app.AppOpsManager.MODE_ALLOWED) {
                mode =
                    platform.AppOpsApi29.checkOpNoThrow(
                        appOps, op, uid, platform.AppOpsApi29.getOpPackageName(context));
              }
            } else {
              android.app.AppOpsManager appOps =
                  platform.AppOpsHelper.getSystemService(context, android.app.AppOpsManager.class);
              mode = platform.AppOpsHelper.checkOp(appOps, op, packageName);
            }
          } else {
            android.app.AppOpsManager appOps =
                platform.AppOpsHelper.getSystemService(context, android.app.AppOpsManager.class);
            mode = platform.AppOpsHelper.checkOp(appOps, op, packageName);
          }
          int opCheck;
          // Only MODE_ALLOWED counts; ignored, errored or default modes all deny.
          if (mode != android.app.AppOpsManager.MODE_ALLOWED) {
            opCheck = PackageManager.PERMISSION_DENIED;
          } else {
            opCheck = PackageManager.PERMISSION_GRANTED;
          }
          isPermissionGranted =
              opCheck != PackageManager.PERMISSION_DENIED;
        }
      }
      if (!isPermissionGranted) {
        throw new RuntimeException(
            "Permission " + dynamicPermission + " is required by your application to receive"
                + " broadcasts, please add it to your manifest");
      }
      // The flags are not passed on this path; protection comes from the dynamic permission.
      return context.registerReceiver(receiver, filter, dynamicPermission, scheduler);
    }

    // From Android 13 the flags are passed on whole; before it only RECEIVER_VISIBLE_TO_INSTANT_APPS
    // is, the others being unknown.
    return context.registerReceiver(receiver, filter, broadcastPermission, scheduler,
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? flags : flags & Context.RECEIVER_VISIBLE_TO_INSTANT_APPS);
  }

  /**
   * Forwards directly; Context.startForegroundService exists only from Android 8.0.
   */
  public static ComponentName startForegroundServiceCompat(Context context, Intent service) {
    return context.startForegroundService(service);
  }
}
