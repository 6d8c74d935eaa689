/*
 * Helpers that reach into the activity's WebView through Robolectric's ShadowWebView. They fetch
 * the WebViewClient, WebChromeClient and nativeModule bridge the activity installed, so tests can
 * invoke those callbacks directly with hand-made requests and errors. Posting through the bridge
 * idles afterwards, so work the bridge hands off runs before the test asserts.
 */
package com.norvaza.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvaza.app.webview.AndroidToJS;

import java.util.Map;

/**
 * Calls a page's clients the way the WebView engine would.
 */
public class Web {

    public static WebView view(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    public static WebViewClient client(Activity activity) {
        // Returns whatever client the activity last set with setWebViewClient, as recorded by the
        // shadow.
        return shadowOf(view(activity)).getWebViewClient();
    }

    public static WebChromeClient chrome(Activity activity) {
        return shadowOf(view(activity)).getWebChromeClient();
    }

    /**
     * Posts json to the page's nativeModule, as the page's script would.
     */
    public static void post(Activity page, String json) {
        bridge(page).postMessage(json);
        Screen.idle();
    }

    /**
     * The nativeModule object the page registered.
     */
    public static AndroidToJS bridge(Activity page) {
        // The cast fails with ClassCastException if something other than an AndroidToJS was
        // registered under that name.
        return (AndroidToJS) shadowOf(view(page)).getJavascriptInterface("nativeModule");
    }

    /**
     * The javascript the page was last asked to run.
     */
    public static String lastScript(Activity page) {
        return shadowOf(view(page)).getLastEvaluatedJavascript();
    }

    /**
     * A fixed GET request with no headers that is never a redirect or a user gesture; only the URL
     * and the main-frame flag vary, which is what the client's callbacks inspect in these tests.
     */
    public static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    public static WebResourceError error() {
        return new WebResourceError() {
            // Always a host lookup failure, the error a page gets when its server name cannot be
            // resolved.
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }
}
