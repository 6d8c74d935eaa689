/*
 * Stand-in for the JPush SDK's JPushMessageReceiver. The push service reaches the app as a
 * broadcast to the receiver that the manifest declares for ACTION; its "type" extra names the
 * callback that gets it.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * Dispatches only the six "type" values in onReceive and drops any other. Unlike the SDK, nothing
 * here ever calls onConnected, onCommandResult, onNotifyMessageDismiss or
 * onMobileNumberOperatorResult.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    /**
     * A broadcast of the given type for the app's own receiver.
     */
    public static Intent intent(Context context, String type) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = String.valueOf(intent.getStringExtra("type"));
        switch (type) {
            case "register":
                onRegister(context, intent.getStringExtra("registrationId"));
                break;
            case "alias":
                onAliasOperatorResult(context, new JPushMessage(intent.getIntExtra("sequence", -1),
                        intent.getIntExtra("errorCode", 0), intent.getStringExtra("alias")));
                break;
            case "message":
                CustomMessage customMessage = new CustomMessage();
                customMessage.message = intent.getStringExtra("message");
                onMessage(context, customMessage);
                break;
            case "notification_arrived":
                onNotifyMessageArrived(context, notification(intent));
                break;
            case "notification_opened":
                onNotifyMessageOpened(context, notification(intent));
                break;
            case "action_clicked":
                onMultiActionClicked(context, intent);
                break;
        }
    }

    private static NotificationMessage notification(Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.notificationTitle = intent.getStringExtra("title");
        message.notificationExtras = intent.getStringExtra("extras");
        return message;
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
