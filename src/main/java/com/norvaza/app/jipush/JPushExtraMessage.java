package com.norvaza.app.jipush;

/**
 * The extras JSON of a push notification: the badge count and the page to open.
 */
public class JPushExtraMessage {
    private int count;
    private String url;

    public int getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }
}
