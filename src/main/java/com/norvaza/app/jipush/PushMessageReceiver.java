/*
 * Receives JPush callbacks, logs them, and uploads several of them through AppUtil.uploadLog. The
 * registration id is stored in MainApplication.registrationId and a broadcast is sent afterwards.
 * Custom messages are rebroadcast with their text as an extra. Notification extras are parsed as
 * JSON into JPushExtraMessage with one shared Gson: on arrival its count sets the app badge, and
 * on open its url starts WebViewActivity. Notification button clicks are told apart by an extra
 * string and only logged.
 */
package com.norvaza.app.jipush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.google.gson.Gson;
import com.norvaza.app.MainApplication;
import com.norvaza.app.WebViewActivity;
import com.norvaza.app.utils.AppUtil;

public class PushMessageReceiver extends JPushMessageReceiver {
    private static final String TAG = "MainApplication-TAG";

    /**
     * One Gson instance, shared by both notification handlers.
     */
    public static Gson gson = new Gson();

    @Override
    public void onRegister(Context context, String registrationId) {
        AppUtil.uploadLog("JPush", "onRegister", registrationId);
        // The id is stored before the broadcast goes out, so it is already available in
        // MainApplication.registrationId when the broadcast is delivered.
        MainApplication.registrationId = registrationId;
        Log.i(TAG, "[onRegister] " + registrationId);
        // This broadcast carries no extras; it only signals that registration happened.
        Intent intent = new Intent("com.jiguang.demo.register");
        context.sendBroadcast(intent);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        AppUtil.uploadLog("JPush", "onConnected", String.valueOf(isConnected));
        Log.i(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.i(TAG, "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        AppUtil.uploadLog("JPush", "onMessage", customMessage.message);
        Log.i(TAG, "[onMessage] " + customMessage);
        Intent intent = new Intent("com.jiguang.demo.message");
        // The message text travels under the "msg" extra.
        intent.putExtra("msg", customMessage.message);
        context.sendBroadcast(intent);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        AppUtil.uploadLog("JPush", "onNotifyMessageArrived", notificationMessage.notificationTitle + "_" + notificationMessage.notificationExtras);
        Log.i(TAG, "[onNotifyMessageArrived] " + notificationMessage);
        // Parsing runs only for non-empty extras. The count then goes to setAppBadge, which turns
        // a negative value into 0.
        if (!TextUtils.isEmpty(notificationMessage.notificationExtras)) {
            JPushExtraMessage jPushExtraMessage = gson.fromJson(notificationMessage.notificationExtras, JPushExtraMessage.class);
            if (jPushExtraMessage != null) {
                JPushUtil.setAppBadge(context, jPushExtraMessage.getCount());
            }
        }
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        Log.i(TAG, "[onNotifyMessageOpened] " + notificationMessage);
        if (!TextUtils.isEmpty(notificationMessage.notificationExtras)) {
            JPushExtraMessage jPushExtraMessage = gson.fromJson(notificationMessage.notificationExtras, JPushExtraMessage.class);
            // Navigation happens only when the extras parse to a non-null object with a non-empty
            // url; otherwise opening the notification just logs.
            if (jPushExtraMessage != null && !TextUtils.isEmpty(jPushExtraMessage.getUrl())) {
                try {
                    //打开自定义的Activity
                    Intent i = new Intent(context, WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    // The bundle gives the target activity the source, under "from", and the page
                    // to open, under "url".
                    bundle.putString("from", "Notify");
                    bundle.putString("url", jPushExtraMessage.getUrl());
                    Log.i(TAG, "[startActivity] " + jPushExtraMessage.getUrl());
                    i.putExtras(bundle);
                    // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                    // activity and so has no task to start into.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } catch (Exception e) {
                    // Launch failures are logged and swallowed, so they don't propagate out of the
                    // receiver callback.
                    Log.i(TAG, "[startActivity error] " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.i(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        Bundle extras = intent.getExtras();
        // A missing extras bundle and a missing key both give null, which ends the handler early.
        String nActionExtra = extras != null ? extras.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA") : null;
        if (nActionExtra == null) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra.equals("my_extra1")) {
            Log.i(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.i(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.i(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.i(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.i(TAG, "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.i(TAG, "[onAliasOperatorResult] " + jPushMessage);
        // The error code, sequence and full message are joined with underscores into one log
        // entry.
        AppUtil.uploadLog("JPush", "onAliasOperatorResult", jPushMessage.getErrorCode() + "_" + jPushMessage.getSequence() + "_" + jPushMessage.toString());
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.i(TAG, "[onMobileNumberOperatorResult] " + jPushMessage);
        // After logging, passes the result on to the library's default handling.
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }
}
