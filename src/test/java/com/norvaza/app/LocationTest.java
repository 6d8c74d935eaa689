/*
 * Checks the web page's location requests end to end: permission grants through Robolectric's
 * shadows, GPS fixes simulated on the LocationManager, and the bridge's AMap client and listener.
 * Each test opens the portal through Screen, posts page messages through Web, and reads back the
 * last script run in the WebView, the toasts shown, and the bridge's client field. The static
 * AndroidToJS.location_granted flag is shared across tests in one JVM, so it is reset before each
 * one.
 */
package com.norvaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.norvaza.app.webview.AndroidToJS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * A new process: no location permission seen yet.
     */
    @Before
    public void newProcess() {
        // The static flag would otherwise carry a grant seen by an earlier test into this one.
        AndroidToJS.location_granted = false;
    }

    private static void grantLocation() {
        // Both coarse and fine location are granted, so no permission dialog shows during these
        // tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void gpsFixReachesThePageAndARunningClientIsKept() throws InterruptedException {
        grantLocation();
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Without an enabled GPS provider the simulated fixes below would not reach any listener.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WebViewActivity portal = Screen.portal();
        Web.post(portal, "{\"action\":\"Attendance\",\"data\":{\"usedIn\":\"Attendance\"}}");
        // A request marked usedIn Attendance leaves the bridge without a client; only the plain
        // Attendance request below starts one.
        assertNull(Web.bridge(portal).mLocationClient);
        Web.post(portal, "{\"action\":\"Attendance\",\"data\":{}}");
        AMapLocationClient client = Web.bridge(portal).mLocationClient;

        // Feeds a fresh fix each round, up to 30 rounds, until the last script names the page
        // callback; each round moves the main looper a second and also waits a real second.
        for (int second = 0; second < 30 && !String.valueOf(Web.lastScript(portal)).contains("onAttendanceGISLocationAndroid"); second++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.9042);
            fix.setLongitude(116.4074);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            // The fix carries the current wall and elapsed-realtime times, so it reads as a new
            // fix rather than an old one.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(1000);
        }
        String script = Web.lastScript(portal);
        assertTrue(script, script.startsWith("javascript:onAttendanceGISLocationAndroid('{\"action\":\"AttendanceGISLocation\""));
        // The pattern fixes only two decimals of each coordinate and accepts any digits after
        // them, so the delivered values need not equal the simulated ones exactly.
        assertTrue(script, script.matches(".*\"lat\":\"39\\.90\\d*\",\"lng\":\"116\\.41\\d*\",\"permissionGranted\":1.*"));

        Web.post(portal, "{\"action\":\"AttendanceGISLocation\"}");
        // A second request while a client exists keeps that same client instead of making a new
        // one.
        assertSame(client, Web.bridge(portal).mLocationClient);
        portal.goBack();
        // Leaving the portal must stop the client; this polls up to 30 times 100 ms for that.
        for (int wait = 0; wait < 30 && client.isStarted(); wait++) {
            Screen.idle();
            Thread.sleep(100);
        }
        assertFalse(client.isStarted());
    }

    @Test
    public void errorCodeIsShownOnce() throws Exception {
        grantLocation();
        WebViewActivity portal = Screen.portal();
        Web.post(portal, "{\"action\":\"AttendanceGISLocation\"}");
        // The bridge's private listener is taken by reflection so failed results can be passed to
        // it directly.
        AMapLocationListener listener = ReflectionHelpers.getField(Web.bridge(portal), "aMapLocationListener");
        AMapLocation failed = new AMapLocation("");
        failed.setErrorCode(12);
        listener.onLocationChanged(failed);
        assertEquals("定位错误码: 12", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // ShadowToast was reset, so a null toast proves the repeated error code produced no second
        // toast.
        listener.onLocationChanged(failed);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedLocationIsToldToTheUser() {
        WebViewActivity portal = Screen.portal();
        Web.post(portal, "{\"action\":\"AttendanceGISLocation\"}");
        // Nothing is granted in this test, so the permission dialog appears; request code 101 is
        // answered as denied.
        Screen.answerPermission(portal, 101, PackageManager.PERMISSION_DENIED);
        assertEquals("位置权限被拒绝", ShadowToast.getTextOfLatestToast());
        assertNull(Web.bridge(portal).mLocationClient);
    }
}
