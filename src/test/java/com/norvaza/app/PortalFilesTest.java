/*
 * Checks the WebView pages' file handling: downloads saved to external storage and opened through
 * the FileProvider, busy and failed downloads, refused storage permission, the file chooser, and
 * WebViewSecondActivity sharing the portal's helpers. A local HTTP server from Servers answers
 * every .zip path with 404 and any other path with a fixed 15-byte body, and records each raw
 * request path. A latch holds the slow.zip response until a test or the teardown releases it, so a
 * download can be kept in progress.
 */
package com.norvaza.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PortalFilesTest {
    /**
     * Counted down once, either by the busy-download test or by stop.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * The server handles requests on its own threads, so the paths go into a thread-safe list.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private File downloads;

    @Before
    public void serveFiles() throws Exception {
        server = Servers.serve("/files/", exchange -> {
            requested.add(exchange.getRequestURI().getRawPath());
            // Blocks this request until the latch opens; an interrupt ends the wait and the
            // response is still sent.
            if (exchange.getRequestURI().getPath().endsWith("slow.zip")) {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
            // Any path ending in .zip, slow.zip included, is answered as not found.
            boolean found = !exchange.getRequestURI().getPath().endsWith(".zip");
            byte[] body = "%PDF-1.4 report".getBytes();
            // A length of -1 tells HttpServer the response has no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(found ? body : new byte[0]);
            exchange.close();
        });
        // The mounted state makes external storage writable, so the app can write into its
        // Download folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        downloads.mkdirs();
    }

    @After
    public void stop() {
        // Releases any request still waiting on the latch before stopping the server.
        release.countDown();
        server.stop(0);
    }

    private static void download(Activity page, String url) {
        // Calls the WebView's download listener the way a page link would; 15 is the length of the
        // body the server sends.
        shadowOf(Web.view(page)).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 15);
    }

    @Test
    public void downloadIsSavedAndOpenedThroughTheFileProvider() throws Exception {
        // With storage permission already granted, the download starts without a permission
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewActivity portal = Screen.portal();
        download(portal, Servers.url(server, "/files/report.pdf"));
        // peek leaves the intent in place for the check at 402.
        Screen.idleUntil(() -> shadowOf(portal).peekNextStartedActivity() != null);

        File[] saved = downloads.listFiles();
        assertEquals(1, saved.length);
        // A name with an extension gets the download time inserted before the extension.
        assertTrue(saved[0].getName(), saved[0].getName().matches("report_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.pdf"));
        assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(saved[0].toPath())));
        Intent open = shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The saved file is opened as a content URI under the fileprovider authority and its
        // download path.
        assertEquals("content://com.norvaza.app.fileprovider/download/" + saved[0].getName(), open.getDataString());

        download(portal, Servers.url(server, "/files/readme"));
        Screen.idleUntil(() -> shadowOf(portal).getNextStartedActivity() != null);
        // A name without an extension is saved as it is, with no timestamp added.
        assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(new File(downloads, "readme").toPath())));

        download(portal, Servers.url(server, "/files/annual%20report.pdf"));
        Screen.idleUntil(() -> shadowOf(portal).getNextStartedActivity() != null);
        // The server sees the path still percent-encoded, so the URL reaches it unchanged.
        assertEquals("/files/annual%20report.pdf", requested.get(requested.size() - 1));
    }

    @Test
    public void serverErrorAndBusyDownloadsAreToldToTheUser() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewActivity portal = Screen.portal();
        download(portal, Servers.url(server, "/files/slow.zip"));
        download(portal, Servers.url(server, "/files/other.pdf"));
        // The second download was refused with a busy toast while slow.zip is still waiting.
        assertEquals("下载中,请稍候", ShadowToast.getTextOfLatestToast());
        release.countDown();
        // Once released, slow.zip gets a 404, which shows a failure toast and leaves no file in
        // the folder.
        Screen.idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("下载失败:"));
        assertEquals(0, downloads.listFiles().length);
    }

    @Test
    public void refusedStoragePermissionIsToldToTheUser() {
        WebViewActivity portal = Screen.portal();
        download(portal, Servers.url(server, "/files/report.pdf"));
        // Storage permission is not granted here, so the app's dialog appears; request code 100 is
        // answered as denied.
        Screen.answerPermission(portal, 100, PackageManager.PERMISSION_DENIED);
        assertEquals("存储权限被拒绝", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads.listFiles().length);
    }

    @Test
    public void fileInputGetsThePickedFileOrNull() {
        WebViewActivity portal = Screen.portal();
        // A one-slot array lets the lambda store what the chooser returns.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        // The callback is kept and answered only when the picker's result arrives.
        assertTrue(Web.chrome(portal).onShowFileChooser(Web.view(portal), callback, null));
        Intent picker = shadowOf(portal).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri photo = Uri.parse("content://media/external/images/1");
        shadowOf(portal).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, chosen[0]);

        Web.chrome(portal).onShowFileChooser(Web.view(portal), callback, null);
        shadowOf(portal).receiveResult(shadowOf(portal).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick hands null to the callback, not an empty array.
        assertNull(chosen[0]);
    }

    @Test
    public void secondPageOpensItsUrlUsesTheSameHelpersAndClosesOnBack() {
        WebViewActivity portal = Screen.portal();
        // A StartActivity message opens the second page with the given loadUrl.
        Web.post(portal, "{\"action\":\"StartActivity\",\"data\":{\"loadUrl\":\"https://oa-portal.example/detail/7\"}}");
        Activity second = Screen.next(portal);
        assertEquals(WebViewSecondActivity.class, second.getClass());
        assertEquals("https://oa-portal.example/detail/7", shadowOf(Web.view(second)).getLastLoadedUrl());

        download(second, Servers.url(server, "/files/report.pdf"));
        // The second page asks for storage permission with the same request code, 100, as the
        // portal.
        Screen.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(100, shadowOf(second).getLastRequestedPermission().requestCode);
        Web.chrome(second).onShowFileChooser(Web.view(second), uris -> { }, null);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(second).getNextStartedActivityForResult().intent.getAction());

        // An error on a main-frame request shows the error layout.
        Web.client(second).onReceivedError(Web.view(second), Web.request("https://oa-portal.example/detail/7", true), Web.error());
        assertEquals(View.VISIBLE, second.findViewById(R.id.clError).getVisibility());
        // A tel: link is taken from the WebView and handed to an activity that opens it.
        assertTrue(Web.client(second).shouldOverrideUrlLoading(Web.view(second), "tel:10086"));
        assertEquals("tel:10086", shadowOf(second).getNextStartedActivity().getDataString());
        // A request to CONFIG_SERVER is answered locally with an HTML response.
        assertEquals("text/html", Web.client(second).shouldInterceptRequest(Web.view(second),
                Web.request(Global.CONFIG_SERVER, true)).getMimeType());

        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(second.isFinishing());
    }
}
