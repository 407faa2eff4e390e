/*
 * Answers permission questions for the activities: whether one permission is held, with
 * WRITE_SETTINGS treated specially, and whether a grant-result array holds only grants.
 * BaseActivity.onActivityResult uses checkPermission to rebuild a grant result after the system
 * settings screen, so the runtime dialog and that screen both end in the same array form.
 */
package com.android.batteryinfo.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtil {

    /**
     * From API 23 WRITE_SETTINGS is not a runtime permission: the user allows it on the system's
     * settings screen, and Settings.System.canWrite tells whether he did.
     */
    public static boolean checkPermission(Context context, String permission) {
        if (Manifest.permission.WRITE_SETTINGS.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        }
        // Every other permission, and WRITE_SETTINGS below API 23, is compared with the ordinary
        // granted state.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A cancelled request gives an empty array, which counts as not granted.
     */
    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        // One denial among several fails the whole check; e.g. {GRANTED, DENIED} gives false.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
