// Stand-in for the nabinbhandari Android permissions library, which no registry here serves:
// checks runtime permissions and asks for the missing ones through PermissionsActivity.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

public class Permissions {
    /**
     * The handler of the request in progress, for PermissionsActivity to report to.
     */
    static PermissionHandler pendingHandler;

    private Permissions() {
    }

    /**
     * Calls handler.onGranted() at once when every permission is already granted (always below
     * Android 6). Otherwise it starts PermissionsActivity, which asks for them and reports
     * onGranted() or onDenied(). The rationale and options are not used (either may be null).
     */
    public static void check(Context context, String[] permissions, String rationale,
                             Options options, PermissionHandler handler) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || allGranted(context, permissions)) {
            handler.onGranted();
            return;
        }
        pendingHandler = handler;
        Intent intent = new Intent(context, PermissionsActivity.class);
        intent.putExtra(PermissionsActivity.EXTRA_PERMISSIONS, permissions);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Request options. The app passes null; none are read.
     */
    public static class Options {
    }
}
