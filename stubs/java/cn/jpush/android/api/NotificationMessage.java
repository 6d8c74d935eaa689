/*
 * Stand-in for the JPush SDK's NotificationMessage: a notification's title and its extras JSON.
 */
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{title=" + notificationTitle + ", extras=" + notificationExtras + "}";
    }
}
