/*
 * Tests the entry screens that choose and change the portal address: DoorActivity, reached from
 * the page's CallConfigServer action, checks a typed server against a backend and stores its first
 * page; ToolsActivity, opened by tapping the debug sheet, shows and copies the current url, clears
 * caches and stores a replaced url; ReplaceUrlActivity takes a url typed or scanned. Tests that
 * wait on a server poll with Screen.idleUntil.
 */
package com.norvaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.norvaza.app.activity.DoorActivity;
import com.norvaza.app.tools.ReplaceUrlActivity;
import com.norvaza.app.tools.ToolsActivity;
import com.norvaza.app.utils.SPUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Properties;

import portal.PortalBackend;

@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {

    /**
     * ReplaceUrlActivity asks PermissionX for the camera on start; granted, no request stays open.
     */
    @Before
    public void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * DoorActivity is reached the way a user reaches it, from the portal's CallConfigServer
     * action.
     */
    private static DoorActivity door() {
        WebViewActivity portal = Screen.portal();
        Web.post(portal, "{\"action\":\"CallConfigServer\"}");
        return (DoorActivity) Screen.next(portal);
    }

    /**
     * Types the address and presses confirm, as a user would.
     */
    private static void confirm(DoorActivity door, String server) {
        ((EditText) door.findViewById(R.id.etServer)).setText(server);
        door.findViewById(R.id.btnConfirm).performClick();
    }

    private static ToolsActivity tools() {
        WebViewActivity portal = Screen.portal();
        Web.view(portal).loadUrl("https://oa-portal.example/home");
        // Advances the main looper eight seconds so delayed work after the page load runs before
        // the taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // Four taps on rlDebugSheet open ToolsActivity.
        for (int tap = 0; tap < 4; tap++) {
            portal.findViewById(R.id.rlDebugSheet).performClick();
        }
        return (ToolsActivity) Screen.next(portal);
    }

    @Test
    public void bindingAServerStoresItsPageAndOpensThePortal() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("appFirstPage", "http://127.0.0.1:8090/application/firstpage/home");
        settings.setProperty("isNativeNav", "false");
        // Port 0 lets the system pick a free port; the test expects appFirstPage to be stored as
        // url and isNativeNav false as nav_switch false.
        PortalBackend backend = new PortalBackend(0, settings);
        try {
            DoorActivity door = door();
            confirm(door, "http://127.0.0.1:" + backend.port());
            // The answer comes later, so the test idles until a screen start appears.
            Screen.idleUntil(() -> shadowOf(door).peekNextStartedActivity() != null);
            assertEquals(WebViewActivity.class.getName(), shadowOf(door).getNextStartedActivity().getComponent().getClassName());
            assertEquals("http://127.0.0.1:8090/application/firstpage/home", SPUtils.getParam(door, "url", ""));
            // Defaults opposite to the expected values prove both keys were written.
            assertEquals(false, SPUtils.getParam(door, "nav_switch", true));
        } finally {
            // Stopped in finally so a failing assertion does not leave the port open.
            backend.stop();
        }
    }

    @Test
    public void refusingAndUnreachableServersShowHostError() throws Exception {
        String hostError = RuntimeEnvironment.getApplication().getString(R.string.host_error);
        // A server that answers 200 with succeed false counts as a refusal.
        HttpServer refusing = Servers.serve("/", exchange -> {
            byte[] body = "{\"succeed\":false}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        DoorActivity door = door();
        confirm(door, Servers.url(refusing, ""));
        Screen.idleUntil(() -> ShadowToast.showedToast(hostError));
        refusing.stop(0);

        ShadowToast.reset();
        // Port 1 is expected to refuse the connection, giving the same toast and starting no
        // screen.
        confirm(door, "http://127.0.0.1:1");
        Screen.idleUntil(() -> ShadowToast.showedToast(hostError));
        assertNull(shadowOf(door).getNextStartedActivity());

        ShadowToast.reset();
        confirm(door, "");
        // An empty address is rejected at once, with no idling needed.
        assertTrue(ShadowToast.showedToast(hostError));
    }

    @Test
    public void clearEmptiesTheFieldAndScanFillsIt() {
        DoorActivity door = door();
        EditText server = door.findViewById(R.id.etServer);
        server.setText("http://wrong.example");
        // The clear button shows once the field has text.
        assertEquals(View.VISIBLE, door.findViewById(R.id.rlClear).getVisibility());
        door.findViewById(R.id.rlClear).performClick();
        assertEquals("", server.getText().toString());

        door.findViewById(R.id.rlScan).performClick();
        Intent scan = shadowOf(door).getNextStartedActivityForResult().intent;
        assertEquals(ReplaceUrlActivity.class.getName(), scan.getComponent().getClassName());
        // The scan result comes back in the url extra and replaces the field text.
        shadowOf(door).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("url", "http://10.0.0.8"));
        assertEquals("http://10.0.0.8", server.getText().toString());
    }

    @Test
    public void toolsShowCopyAndClear() throws Exception {
        CookieManager.getInstance().setCookie("https://oa-portal.example", "session=1");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin");
        // A cookie and a cache file set up beforehand show that clearCache removes both.
        cached.createNewFile();
        ToolsActivity tools = tools();
        assertEquals("https://oa-portal.example/home", ((TextView) tools.findViewById(R.id.urlText)).getText().toString());
        // The tools screen shows the page url loaded in the portal and the version name.
        assertEquals("1.0.19", ((TextView) tools.findViewById(R.id.versionName)).getText().toString());

        tools.findViewById(R.id.currentUrl).performClick();
        ClipboardManager clipboard = tools.getSystemService(ClipboardManager.class);
        assertEquals("https://oa-portal.example/home", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tools.findViewById(R.id.clearCache).performClick();
        assertFalse(CookieManager.getInstance().hasCookies());
        assertFalse(cached.exists());
        Intent back = shadowOf(tools).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), back.getComponent().getClassName());
        // After clearing, the portal is reopened with FLAG_ACTIVITY_CLEAR_TOP, so screens above it
        // are dropped.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void toolsStoreTheReplacedUrl() {
        ToolsActivity tools = tools();
        tools.findViewById(R.id.replaceUrl).performClick();
        Intent replace = shadowOf(tools).getNextStartedActivityForResult().intent;
        assertEquals(ReplaceUrlActivity.class.getName(), replace.getComponent().getClassName());
        shadowOf(tools).receiveResult(replace, Activity.RESULT_OK, new Intent().putExtra("url", "https://new.example/app"));
        // The url returned by ReplaceUrlActivity is stored under url in the shared preferences.
        assertEquals("https://new.example/app", SPUtils.getParam(tools, "url", ""));
    }

    @Test
    public void replaceUrlTakesATypedUrlButNotAnEmptyOne() {
        ReplaceUrlActivity replace = Robolectric.buildActivity(ReplaceUrlActivity.class).setup().get();
        replace.findViewById(R.id.btnInput).performClick();
        assertEquals(View.VISIBLE, replace.findViewById(R.id.llInput).getVisibility());
        // With the input row shown and empty, confirm toasts 应用地址不能为空 and keeps the screen open.
        replace.findViewById(R.id.btnConfirm).performClick();
        assertEquals("应用地址不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(replace.isFinishing());

        ((EditText) replace.findViewById(R.id.input)).setText("https://typed.example/app");
        replace.findViewById(R.id.btnConfirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(replace).getResultCode());
        assertEquals("https://typed.example/app", shadowOf(replace).getResultIntent().getStringExtra("url"));
        // A typed url is both returned as the url extra and stored under url.
        assertEquals("https://typed.example/app", SPUtils.getParam(replace, "url", ""));
    }

    @Test
    public void replaceUrlScansACodeAndTellsWhenTooDark() throws Exception {
        ReplaceUrlActivity replace = Robolectric.buildActivity(ReplaceUrlActivity.class).setup().get();
        // Idles once so pending main-looper work from setup finishes before frames are fed.
        Screen.idle();
        ZXingView scanner = replace.findViewById(R.id.zxingview);
        String tip = scanner.getScanBoxView().getTipText();

        Frames.feed(scanner, Frames.flat(scanner, 10));
        // A frame at level 10 adds a too-dark line to the scan tip; one at 200 restores the tip
        // unchanged.
        assertEquals(tip + "\n环境过暗，请打开闪光灯", scanner.getScanBoxView().getTipText());
        Frames.feed(scanner, Frames.flat(scanner, 200));
        assertEquals(tip, scanner.getScanBoxView().getTipText());

        Frames.feed(scanner, Frames.qr(scanner, "https://scanned.example/app"));
        // A scanned code is returned as the url extra and closes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(replace).getResultCode());
        assertEquals("https://scanned.example/app", shadowOf(replace).getResultIntent().getStringExtra("url"));
        assertTrue(replace.isFinishing());
    }

    @Test
    public void backClosesReplaceUrl() {
        ReplaceUrlActivity replace = Robolectric.buildActivity(ReplaceUrlActivity.class).setup().get();
        replace.findViewById(R.id.rlBack).performClick();
        assertTrue(replace.isFinishing());
        // Back sets no result, so the caller sees RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(replace).getResultCode());
    }
}
