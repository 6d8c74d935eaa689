/*
 * Drives WebViewActivity under Robolectric by calling its WebView callbacks, key and sensor
 * handlers and intents directly. Each test then checks views, toasts, dialogs, started activities
 * and the shadow WebView's recorded loads, reloads and back steps. Preferences written through
 * SPUtils before an activity is built decide its start URL and whether the nav bar shows. Each
 * test builds its own activity, mostly through Screen.portal.
 */
package com.norvaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.norvaza.app.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Reads a view's visibility by id; VISIBLE, INVISIBLE and GONE are compared separately, since
     * the error view is hidden as INVISIBLE but the loading view and nav bar as GONE.
     */
    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void loadsSavedUrlElseDefault() {
        WebViewActivity portal = Screen.portal();
        assertEquals(WebViewActivity.DEFAULT_APP_URL, shadowOf(Web.view(portal)).getLastLoadedUrl());

        // The saved url is only read when an activity is created, so a second activity is built to
        // see it.
        SPUtils.setParam(portal, "url", "https://saved.example/app");
        WebViewActivity again = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertEquals("https://saved.example/app", shadowOf(Web.view(again)).getLastLoadedUrl());
    }

    @Test
    public void navSwitchOffHidesTheBar() {
        // Written before the activity exists, so it is read during setup.
        SPUtils.setParam(RuntimeEnvironment.getApplication(), "nav_switch", false);
        WebViewActivity portal = Screen.portal();
        assertEquals(View.GONE, visibility(portal, R.id.navBar));
    }

    @Test
    public void pageTitleShowsUnlessItIsAUrl() {
        WebViewActivity portal = Screen.portal();
        WebView webView = Web.view(portal);
        Web.chrome(portal).onReceivedTitle(webView, "通知公告");
        // A title that is a URL is ignored, so the earlier title remains.
        Web.chrome(portal).onReceivedTitle(webView, "https://oa-portal.example/notice");
        assertEquals("通知公告", ((android.widget.TextView) portal.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void backKeyWalksTheHistoryElseAsksOnceThenExits() {
        WebViewActivity portal = Screen.portal();
        shadowOf(Web.view(portal)).pushEntryToHistory("https://oa-portal.example/home");
        shadowOf(Web.view(portal)).pushEntryToHistory("https://oa-portal.example/notice");
        // With history and canGoBack true, back steps the WebView back instead of leaving.
        shadowOf(Web.view(portal)).setCanGoBack(true);
        portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(Web.view(portal)).getGoBackInvocations());
        // Without history, the first press only shows the press-again toast and the second
        // finishes the activity.
        shadowOf(Web.view(portal)).setCanGoBack(false);

        portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
        assertTrue(!portal.isFinishing());
        portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(portal.isFinishing());
    }

    @Test
    public void mainFrameErrorShowsErrorViewAndATapReloads() {
        WebViewActivity portal = Screen.portal();
        WebView webView = Web.view(portal);
        // An error for a sub-resource such as an image must not replace the page.
        Web.client(portal).onReceivedError(webView, Web.request("https://oa-portal.example/x.png", false), Web.error());
        assertNotEquals(View.VISIBLE, visibility(portal, R.id.clError));

        // A main-frame error shows the error view, and tapping it reloads the WebView once.
        Web.client(portal).onReceivedError(webView, Web.request(WebViewActivity.DEFAULT_APP_URL, true), Web.error());
        assertEquals(View.VISIBLE, visibility(portal, R.id.clError));
        portal.findViewById(R.id.clError).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // Starting a load hides the error view as INVISIBLE, and finishing one hides the loading
        // view as GONE.
        Web.client(portal).onPageStarted(webView, WebViewActivity.DEFAULT_APP_URL, null);
        assertEquals(View.INVISIBLE, visibility(portal, R.id.clError));
        Web.client(portal).onPageFinished(webView, WebViewActivity.DEFAULT_APP_URL);
        assertEquals(View.GONE, visibility(portal, R.id.rlLoading));
    }

    @Test
    public void loginPageHidesTheBar() {
        WebViewActivity portal = Screen.portal();
        WebView webView = Web.view(portal);
        // Here login sits only in the fragment after #, not in the path, so the bar stays.
        webView.loadUrl("https://oa-portal.example/#/login");
        Web.client(portal).onLoadResource(webView, "https://oa-portal.example/app.js");
        assertEquals(View.VISIBLE, visibility(portal, R.id.navBar));

        // The check runs when a resource loads and looks at the WebView's current URL; a path of
        // /login hides the bar.
        webView.loadUrl("https://oa-portal.example/login");
        Web.client(portal).onLoadResource(webView, "https://oa-portal.example/app.js");
        assertEquals(View.GONE, visibility(portal, R.id.navBar));
    }

    @Test
    public void splashLogoHidesAfterSevenSeconds() {
        WebViewActivity portal = Screen.portal();
        ViewGroup container = portal.findViewById(R.id.clContainer);
        // The logo is taken to be the container's last child.
        View logo = container.getChildAt(container.getChildCount() - 1);
        // 6900 ms leaves the logo up; 200 more, 7100 in all, passes the seven-second mark and
        // hides it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6900));
        assertEquals(View.VISIBLE, logo.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.INVISIBLE, logo.getVisibility());
    }

    @Test
    public void intentWithAnAppUrlLoadsIt() {
        WebViewActivity portal = Screen.portal();
        // A URL on a host other than the app's is ignored, so the default stays the last load; one
        // on the app's host is loaded.
        portal.onNewIntent(new Intent().putExtra("url", "https://evil.example/page"));
        assertEquals(WebViewActivity.DEFAULT_APP_URL, shadowOf(Web.view(portal)).getLastLoadedUrl());
        portal.onNewIntent(new Intent().putExtra("url", "https://oa-portal.example/notice/1"));
        assertEquals("https://oa-portal.example/notice/1", shadowOf(Web.view(portal)).getLastLoadedUrl());
    }

    @Test
    public void bundledFilesAreAnsweredFromTheApk() throws Exception {
        WebViewActivity portal = Screen.portal();
        WebView webView = Web.view(portal);
        // index.html is answered from the APK with an HTML MIME type.
        WebResourceResponse page = Web.client(portal).shouldInterceptRequest(webView, Web.request("https://oa-portal.example/index.html", true));
        assertEquals("text/html", page.getMimeType());
        WebResourceResponse config = Web.client(portal).shouldInterceptRequest(webView, Web.request(Global.CONFIG_SERVER, true));
        try (InputStream in = config.getData(); InputStream asset = portal.getAssets().open("website/index.html")) {
            assertEquals(new String(asset.readAllBytes(), StandardCharsets.UTF_8), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // null tells the WebView to fetch the resource over the network itself.
        assertNull(Web.client(portal).shouldInterceptRequest(webView, Web.request("https://oa-portal.example/app.js", true)));
    }

    @Test
    public void otherSchemesAndOutsideSitesOpenOutsideOrSayTheAppIsMissing() {
        WebViewActivity portal = Screen.portal();
        // A non-http scheme is handed to an ACTION_VIEW intent and returns true so the WebView
        // does not load it.
        assertTrue(Web.client(portal).shouldOverrideUrlLoading(Web.view(portal), "weixin://dl/business"));
        Intent view = shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://dl/business", view.getDataString());
        assertTrue(Web.client(portal).shouldOverrideUrlLoading(Web.view(portal), "https://elsewhere.example/page"));
        assertEquals("https://elsewhere.example/page", shadowOf(portal).getNextStartedActivity().getDataString());
        // A URL on the app's own host starts no activity.
        Web.client(portal).shouldOverrideUrlLoading(Web.view(portal), "https://oa-portal.example/notice");
        assertNull(shadowOf(portal).getNextStartedActivity());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, which the activity turns into its missing-app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Web.client(portal).shouldOverrideUrlLoading(Web.view(portal), "weixin://dl/business");
        assertEquals("应用不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shakeAsksAndReloadsThePage() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The accelerometer is added before the activity is built so the activity can register for
        // it during setup.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        WebViewActivity portal = Screen.portal();
        // A second activity is run through its whole life and destroyed; the single dialog
        // expected below means a destroyed activity must not answer the shake.
        Robolectric.buildActivity(WebViewSecondActivity.class, new Intent().putExtra("url", "https://oa-portal.example/notice"))
                .setup().pause().stop().destroy();

        // Gravity alone, about 9.8 on one axis, must not count as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 9.8f, 0}).build());
        assertNull(ShadowDialog.getLatestDialog());
        // Readings of 25, 20 and 9.8 give a magnitude of about 33.5, which must count as a shake
        // and show one dialog; its positive button reloads the page.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{25, 20, 9.8f}).build());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(Web.view(portal)).getReloadInvocations());
    }
}
