package com.norvaza.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {
    private static final PermissionUtil instance = new PermissionUtil();

    public static PermissionUtil getInstance() {
        return instance;
    }

    /**
     * True when every permission is already granted.
     */
    public boolean checkPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells the user why with message, then asks for the permissions. The answer reaches the
     * activity's onRequestPermissionsResult with requestCode.
     */
    public void showPermissionDialog(Activity activity, String[] permissions, int requestCode, String message) {
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> ActivityCompat.requestPermissions(activity, permissions, requestCode))
                .show();
    }
}
