/*
 * Checks the app's update prompt end to end against a PortalBackend whose checkAppVersion answers
 * with a set newest version. A newer version brings a dialog whose positive button opens the app
 * URL. Its neutral button stores the version as skipped, so a later launch shows nothing, and when
 * the backend reports no update no dialog appears. Each test starts its own backend and points
 * NetUtil at it, and stop shuts both down afterwards.
 */
package com.norvaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.norvaza.app.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Properties;

import okhttp3.OkHttpClient;
import portal.PortalBackend;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private PortalBackend backend;
    private OkHttpClient client;

    private WebViewActivity startWithNewest(String newest) throws Exception {
        Properties settings = new Properties();
        settings.setProperty("newVersion", newest);
        settings.setProperty("appUrl", "https://oa-portal.example/app/norvaza.apk");
        // Port 0 gives the backend a free port, read back through port() for the rewriting client.
        backend = new PortalBackend(0, settings);
        client = Servers.pointNetUtilAt(backend.port());
        return awaitCheck(Screen.portal());
    }

    private WebViewActivity awaitCheck(WebViewActivity portal) {
        // The check is an OkHttp call, so the test waits until the client has no running calls,
        // then idles again so work posted by the reply runs before the assertions.
        Screen.idleUntil(() -> client.dispatcher().runningCallsCount() == 0);
        Screen.idle();
        return portal;
    }

    @After
    public void stop() throws ReflectiveOperationException {
        backend.stop();
        // Puts a plain client back in the NetUtil singleton so later tests do not reach this
        // stopped backend.
        Servers.setNetUtilClient(new OkHttpClient());
    }

    @Test
    public void offeredUpdateOpensTheAppUrl() throws Exception {
        WebViewActivity portal = startWithNewest("1.0.20");
        Screen.press(DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://oa-portal.example/app/norvaza.apk", open.getDataString());
    }

    @Test
    public void skippedVersionIsNotOfferedAgain() throws Exception {
        WebViewActivity portal = startWithNewest("1.0.20");
        Screen.press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("1.0.20", SPUtils.getParam(portal, "SkipVersion", ""));

        // Clears Robolectric's record of dialogs so the assertion below sees only what the second
        // launch shows.
        ShadowDialog.reset();
        awaitCheck((WebViewActivity) Screen.next(Screen.launch()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void upToDateAppGetsNoOffer() throws Exception {
        // Here the backend is expected to report no update, so no dialog may appear.
        startWithNewest("1.0.19");
        assertNull(ShadowDialog.getLatestDialog());
    }
}
