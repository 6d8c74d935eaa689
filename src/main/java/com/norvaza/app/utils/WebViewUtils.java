/*
 * Reads the number of entries in a WebView's back/forward history and the device's Android API
 * level.
 */
package com.norvaza.app.utils;

import android.os.Build;
import android.webkit.WebView;

public class WebViewUtils {

    public static int getBackForwardUrlListSize(WebView webView) {
        return webView.copyBackForwardList().getSize();
    }

    public static int getSDKVersionNumber() {
        return Build.VERSION.SDK_INT;
    }
}
