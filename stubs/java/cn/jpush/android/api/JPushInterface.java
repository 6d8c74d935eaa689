/*
 * Stand-in for the JPush SDK's JPushInterface. The SDK and its push service are not to be had
 * here: this keeps the device's registration id, alias and badge count in its own preferences and
 * reports alias results to the app's receiver, as the service would.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {
    /**
     * Error code of an alias operation on a device that is not registered.
     */
    private static final int ERROR_NOT_REGISTERED = 6002;

    public static SharedPreferences state(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debugMode) {
        Log.i("JPush", "[setDebugMode] " + debugMode);
    }

    public static String getRegistrationID(Context context) {
        return state(context).getString("registrationId", "");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        aliasOperation(context, sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        aliasOperation(context, sequence, null);
    }

    public static void setBadgeNumber(Context context, int number) {
        state(context).edit().putInt("badgeNumber", number).apply();
    }

    private static void aliasOperation(Context context, int sequence, String alias) {
        int errorCode = getRegistrationID(context).isEmpty() ? ERROR_NOT_REGISTERED : 0;
        if (errorCode == 0) {
            state(context).edit().putString("alias", alias).apply();
        }
        Intent intent = JPushMessageReceiver.intent(context, "alias");
        intent.putExtra("sequence", sequence);
        intent.putExtra("errorCode", errorCode);
        intent.putExtra("alias", alias);
        context.sendBroadcast(intent);
    }
}
