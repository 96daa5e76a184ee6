// Stand-in for the nabinbhandari Android permissions library, which no registry here serves:
// the callback of Permissions.check.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

public abstract class PermissionHandler {

    /**
     * Called when every asked permission is granted.
     */
    public abstract void onGranted();

    /**
     * Called with the permissions the user refused. This default shows a short toast, so
     * overrides may call super.
     */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
        Toast.makeText(context.getApplicationContext(), "Permission denied.", Toast.LENGTH_SHORT).show();
    }
}
