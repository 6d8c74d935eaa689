package com.norvaza.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtil {
    private static final String TAG = "AppUtil-TAG";

    /**
     * Opens the given page and closes the current one, so the back key does not return to it.
     */
    public static void jumpPage(Activity activity, Class<?> page) {
        activity.runOnUiThread(() -> {
            activity.startActivity(new Intent(activity, page));
            activity.finish();
        });
    }

    public static String versionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * The time the installed package was last updated, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String lastUpdateTime(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(info.lastUpdateTime));
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "[packageInfo] " + e.toString());
            return null;
        }
    }

    /**
     * Writes an operation log line: the module, the step and its content.
     */
    public static void uploadLog(String module, String step, String content) {
        Log.i(TAG, "[" + module + "] " + step + ": " + content);
    }
}
