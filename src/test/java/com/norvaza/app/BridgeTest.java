/*
 * Drives the web page bridge of WebViewActivity under Robolectric: each test posts JSON messages
 * as the page would, then checks the javascript the activity sends back, the screens it starts,
 * toasts, stored values and view visibility. The request codes 1001, 1002, 102 and 103 and the
 * answer function names are the contract these tests fix, and Screen.idle is called wherever the
 * activity's reaction runs later on the main looper.
 */
package com.norvaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvaza.app.activity.DoorActivity;
import com.norvaza.app.utils.SPUtils;
import com.norvaza.app.webview.ScannerActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * Robolectric denies permissions until they are granted, so tests that start the scanner grant
     * the camera first.
     */
    private static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void uuidAndVersionAreAnsweredToThePage() {
        WebViewActivity portal = Screen.portal();
        Web.post(portal, "{\"action\":\"setUUID\",\"data\":{\"uuid\":\"device-42\"}}");
        Web.post(portal, "{\"action\":\"getUUID\"}");
        // getUUID answers through onAppActionDidComplete with the uuid saved by setUUID, so the
        // two actions share stored state.
        assertTrue(Web.lastScript(portal), Web.lastScript(portal).startsWith("javascript:onAppActionDidComplete('{\"action\":\"getUUID\""));
        assertTrue(Web.lastScript(portal).contains("\"uuid\":\"device-42\""));

        Web.post(portal, "{\"action\":\"AndroidAppVersion\"}");
        // The version answer uses its own function, onAndroidAppVersionResult, and carries the
        // app's version name, 1.0.19 in the test build.
        assertEquals("javascript:onAndroidAppVersionResult('{\"action\":\"AndroidAppVersion\",\"result\":\"1.0.19\"}')", Web.lastScript(portal));
    }

    @Test
    public void pageActionsOpenAndCloseScreens() {
        WebViewActivity portal = Screen.portal();
        Web.post(portal, "{\"action\":\"StartActivity\",\"data\":{\"loadUrl\":\"\"}}");
        // An empty loadUrl opens no screen.
        assertNull(shadowOf(portal).getNextStartedActivity());
        Web.post(portal, "{\"action\":\"CallConfigServer\"}");
        assertEquals(DoorActivity.class.getName(), shadowOf(portal).getNextStartedActivity().getComponent().getClassName());

        Web.post(portal, "{\"action\":\"StartActivity\",\"data\":{\"loadUrl\":\"https://oa-portal.example/detail\"}}");
        Activity second = Screen.next(portal);
        // CloseWebView finishes only the screen that received it; ExitApp then finishes the
        // portal.
        Web.post(second, "{\"action\":\"CloseWebView\"}");
        assertTrue(second.isFinishing());
        Web.post(portal, "{\"action\":\"ExitApp\"}");
        assertTrue(portal.isFinishing());
    }

    @Test
    public void badgeAndSplashLogo() {
        WebViewActivity portal = Screen.portal();
        Web.post(portal, "{\"action\":\"SetBadge\",\"data\":{\"badge\":7}}");
        // The badge number is handed to the push library, whose test state keeps it under
        // badgeNumber.
        assertEquals(7, JPushInterface.state(portal).getInt("badgeNumber", -1));

        ViewGroup container = portal.findViewById(R.id.clContainer);
        // The splash logo is the last child of clContainer; FirstPageDidMount makes it INVISIBLE,
        // not GONE, so it keeps its place in the layout.
        View logo = container.getChildAt(container.getChildCount() - 1);
        Web.post(portal, "{\"action\":\"FirstPageDidMount\"}");
        assertEquals(View.INVISIBLE, logo.getVisibility());
    }

    @Test
    public void loginHandsTheUserOnAndLogoutClearsTheSession() {
        WebViewActivity portal = Screen.portal();
        Web.post(portal, "{\"action\":\"LoginSuccess\",\"data\":{\"user\":{\"accountCode\":\"zhang.san\"},\"push\":{}}}");
        assertEquals("zhang.san", MainApplication.mUser.getAccountCode());

        Web.post(portal, "{\"action\":\"ScannerDidMount\"}");
        Web.chrome(portal).onReceivedTitle(Web.view(portal), "工作台");
        // The scan icon needs both ScannerDidMount and the 工作台 title; the title change is applied
        // on the main looper, hence the idle.
        Screen.idle();
        assertEquals(View.VISIBLE, portal.findViewById(R.id.imgRight).getVisibility());

        CookieManager.getInstance().setCookie("https://oa-portal.example", "session=1");
        Web.post(portal, "{\"action\":\"Logout\",\"data\":{\"badge\":0}}");
        assertFalse(CookieManager.getInstance().hasCookies());
        assertTrue(MainApplication.isLogout);
        // The default "x" shows UserInfo was written as an empty string rather than left unset;
        // logout also hides the scan icon with GONE.
        assertEquals("", SPUtils.getParam(portal, "UserInfo", "x"));
        assertEquals(View.GONE, portal.findViewById(R.id.imgRight).getVisibility());
    }

    @Test
    public void pageScannerOpensWithCameraAndAnswersTheText() throws Exception {
        grantCamera();
        WebViewActivity portal = Screen.portal();
        // A StartScanner whose usedIn is NorvaZaScanAgain opens no scanner; one without usedIn
        // opens it with request code 1001.
        Web.post(portal, "{\"action\":\"StartScanner\",\"data\":{\"usedIn\":\"NorvaZaScanAgain\"}}");
        assertNull(shadowOf(portal).getNextStartedActivityForResult());
        Web.post(portal, "{\"action\":\"StartScanner\",\"data\":{}}");
        ShadowActivity.IntentForResult scan = shadowOf(portal).getNextStartedActivityForResult();
        assertEquals(1001, scan.requestCode);

        ScannerActivity scanner = (ScannerActivity) Screen.start(scan.intent);
        ZXingView view = scanner.findViewById(R.id.zxingview);
        // The scanned text holds quotes and a backslash, to check escaping through both the JSON
        // and the javascript string literal.
        Frames.feed(view, Frames.qr(view, "{\"room\":\"B-204\"} \\ 1"));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Robolectric does not route a finished screen's result back, so it is handed to the
        // portal by hand.
        shadowOf(portal).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Screen.idle();
        String script = Web.lastScript(portal);
        String call = "javascript:onLoginScannerResultAndroid(";
        assertTrue(script, script.startsWith(call + "'") && script.endsWith("')"));
        // The page reads the argument as a javascript string literal, then parses that as JSON.
        String json = JsonParser.parseString(script.substring(call.length(), script.length() - 1)).getAsString();
        JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
        // A page scan is answered with the action ReStartzhujiScanner, and the result survives
        // both decodings unchanged.
        assertEquals("ReStartzhujiScanner", answer.get("action").getAsString());
        assertEquals("{\"room\":\"B-204\"} \\ 1", answer.get("result").getAsString());
    }

    @Test
    public void pageScannerAsksForTheCamera() {
        WebViewActivity portal = Screen.portal();
        Web.post(portal, "{\"action\":\"ReStartzhujiScanner\"}");
        // Without a granted camera the action asks with request code 103; Screen.answerPermission
        // returns the permissions asked for, which are reused to answer again.
        String[] camera = Screen.answerPermission(portal, 103, PackageManager.PERMISSION_DENIED);
        assertEquals("摄像头权限被拒绝", ShadowToast.getTextOfLatestToast());
        // A later grant for 103 starts the scanner with the same request code 1001 as
        // StartScanner.
        portal.onRequestPermissionsResult(103, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1001, shadowOf(portal).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void navScanIconShowsOnlyOnTheWorkbenchAndScans() {
        WebViewActivity portal = Screen.portal();
        Web.chrome(portal).onReceivedTitle(Web.view(portal), "工作台");
        Screen.idle();
        // ScannerDidMount has not arrived yet, so the 工作台 title alone leaves the icon hidden; any
        // other title hides it too.
        assertNotEquals(View.VISIBLE, portal.findViewById(R.id.imgRight).getVisibility());
        Web.post(portal, "{\"action\":\"ScannerDidMount\"}");
        Web.chrome(portal).onReceivedTitle(Web.view(portal), "消息");
        Screen.idle();
        assertNotEquals(View.VISIBLE, portal.findViewById(R.id.imgRight).getVisibility());
        Web.chrome(portal).onReceivedTitle(Web.view(portal), "工作台");
        Screen.idle();

        portal.findViewById(R.id.imgRight).performClick();
        // The icon asks for the camera with request code 102 and, once granted, scans with 1002.
        Screen.answerPermission(portal, 102, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult scan = shadowOf(portal).getNextStartedActivityForResult();
        assertEquals(1002, scan.requestCode);
        shadowOf(portal).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "ROOM-3"));
        Screen.idle();
        assertTrue(Web.lastScript(portal).contains("\"result\":\"ROOM-3\""));

        // A cancelled scan with no data posts nothing, so the last script is still the ROOM-3
        // answer.
        shadowOf(portal).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        Screen.idle();
        assertTrue(Web.lastScript(portal).contains("\"result\":\"ROOM-3\""));
    }

    @Test
    public void scannerBackRowCloses() {
        grantCamera();
        ScannerActivity scanner = (ScannerActivity) Screen.start(new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class));
        scanner.findViewById(R.id.rlBack).performClick();
        assertTrue(scanner.isFinishing());
        // Back sets no result, so the caller sees RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }

    @Test
    public void fingerprintSuccessIsPostedAndFailuresAreToasted() {
        WebViewActivity portal = Screen.portal();
        ShadowFingerprintManager fingerprints = Shadow.extract(portal.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        Web.post(portal, "{\"action\":\"Biometric\"}");
        // With hardware but no enrolled fingerprint, Biometric shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        fingerprints.setDefaultFingerprints(1);
        Web.post(portal, "{\"action\":\"Biometric\"}");
        fingerprints.authenticationFails();
        // A failed match toasts 识别失败 and leaves the session open, so the later success is still
        // delivered.
        assertEquals("识别失败", ShadowToast.getTextOfLatestToast());
        fingerprints.authenticationSucceeds();
        Screen.idle();
        // Success is answered through onAppActionDidComplete with result Biometric_Success, after
        // a main-looper idle.
        assertEquals("javascript:onAppActionDidComplete('{\"action\":\"Biometric\",\"result\":\"Biometric_Success\"}')", Web.lastScript(portal));

        Web.post(portal, "{\"action\":\"Biometric\"}");
        // The shadow keeps the callback of the pending authentication in a static field, read here
        // to deliver errors directly.
        FingerprintManager.AuthenticationCallback callback = ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked");
        // Lockout gives 识别出错 and a user cancel gives 取消识别, so the two error codes are handled
        // apart.
        assertEquals("识别出错", ShadowToast.getTextOfLatestToast());
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED, "cancelled");
        assertEquals("取消识别", ShadowToast.getTextOfLatestToast());
    }
}
