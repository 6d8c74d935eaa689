/*
 * Keeps a lazily created singleton holding a static Context. It also provides a static helper that
 * clamps an app badge count and sends it to JPushInterface.setBadgeNumber, logging the device
 * brand with the requested and applied values.
 */
package com.norvaza.app.jipush;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class JPushUtil {
    private static final String TAG = "MainApplication-TAG";
    public static Context mContext;

    private JPushUtil(Context context) {
        mContext = context;
    }

    public static JPushUtil jPushUtil;

    /**
     * The first caller's context is stored. Later calls return the same instance and ignore their
     * argument.
     */
    public static JPushUtil getInstance(Context context) {
        if (jPushUtil == null) {
            jPushUtil = new JPushUtil(context);
        }
        return jPushUtil;
    }

    public void register() {
    }

    // 设置角标
    public static void setAppBadge(Context context, int badgeNumber) {
        // Negative counts become 0, e.g. -3 gives 0 while 5 stays 5. The log line shows both the
        // requested and the applied value.
        int num = 0;
        if (badgeNumber >= 0) {
            num = badgeNumber;
        }
        String brand = Build.BRAND;
        Log.i(TAG, "[setAppBadge] " + brand.toLowerCase() + ", " + badgeNumber + " ==> " + num);
        // Passes the application context, not the caller's context, to the badge call.
        JPushInterface.setBadgeNumber(context.getApplicationContext(), num);

        try {
            // Known launcher brands; no brand-specific handling is done here
            switch (brand.toLowerCase()) {
                case "huawei":
                case "lenovo":
                case "xiaomi":
                case "lg":
                case "oppo":
                case "vivo":
                case "honor":
                case "samsung":
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            Log.i(TAG, "[set app badge] " + e.toString());
            e.printStackTrace();
        }

    }
}
