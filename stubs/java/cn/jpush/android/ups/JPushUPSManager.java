/*
 * Stand-in for the JPush SDK's JPushUPSManager. With no push service here, registering assigns
 * this device a registration id of its own, hands it to the app's receiver and answers the
 * callback; unregistering drops the id and the alias.
 */
package cn.jpush.android.ups;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JPushMessageReceiver;

import java.util.UUID;

public class JPushUPSManager {
    /**
     * Return code of a register call without an app key.
     */
    private static final int ERROR_NO_APP_KEY = 1008;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void registerToken(Context context, String appId, String appKey, String appSecret, UPSRegisterCallBack callBack) {
        if (TextUtils.isEmpty(appKey)) {
            handler.post(() -> callBack.onResult(new TokenResult(ERROR_NO_APP_KEY, null)));
            return;
        }
        String registrationId = JPushInterface.getRegistrationID(context);
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            JPushInterface.state(context).edit().putString("registrationId", registrationId).apply();
        }
        Intent intent = JPushMessageReceiver.intent(context, "register");
        intent.putExtra("registrationId", registrationId);
        context.sendBroadcast(intent);
        TokenResult result = new TokenResult(0, registrationId);
        handler.post(() -> callBack.onResult(result));
    }

    public static void unRegisterToken(Context context, UPSUnRegisterCallBack callBack) {
        JPushInterface.state(context).edit().remove("registrationId").remove("alias").apply();
        handler.post(() -> callBack.onResult(new TokenResult(0, null)));
    }
}
