/*
 * Checks MainActivity's first-run consent dialog, the documents its links open, its early finish
 * when launched into a running task, and the signing-certificate digest it computes. Consent is
 * stored through SPUtils, and a later launch reads it and goes straight to WebViewActivity without
 * showing the dialog again. Dialogs are inspected through ShadowDialog's latest dialog, so each
 * check reads whatever dialog opened last.
 */
package com.norvaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.Signature;

import com.norvaza.app.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static AlertDialog latestDialog() {
        // The consent dialog is the framework AlertDialog, so the cast holds for the dialogs
        // checked here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void consentOpensPortalAndLaterStartsSkipIt() {
        Activity main = Screen.launch();
        AlertDialog consent = latestDialog();
        assertEquals("隐私协议", ((ShadowAlertDialog) shadowOf(consent)).getTitle().toString());

        // Accepting stores both flags, starts the portal, and finishes MainActivity.
        Screen.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(true, SPUtils.getParam(main, "@USER_INIT", false));
        assertEquals(true, SPUtils.getParam(main, "@USER_AGREE", false));
        assertEquals(WebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        Activity later = Screen.launch();
        // The latest dialog is still the first consent dialog, so the second launch opened none.
        assertEquals(consent, latestDialog());
        assertEquals(WebViewActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentLinksOpenTheDocuments() {
        Screen.launch();
        AlertDialog consent = latestDialog();
        // Each link opens a new dialog over the consent one, which is why the title is read from
        // the latest dialog and not from consent.
        consent.findViewById(R.id.protocol).performClick();
        assertEquals("用户协议", ((ShadowAlertDialog) shadowOf(latestDialog())).getTitle().toString());
        consent.findViewById(R.id.privacy).performClick();
        assertEquals("隐私政策", ((ShadowAlertDialog) shadowOf(latestDialog())).getTitle().toString());
    }

    @Test
    public void launchIntoRunningTaskFinishesAtOnce() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog first = latestDialog();
        var controller = Robolectric.buildActivity(MainActivity.class);
        // The flag must be set before setup, because the check runs while the activity is being
        // created.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.setup();
        assertTrue(controller.get().isFinishing());
        // The second instance shows no consent dialog and starts nothing before finishing.
        assertEquals(first, latestDialog());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void sha1IsTheSigningCertificatesColonSeparatedDigest() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info lets the test set the signature the app will read;
        // Signature takes its bytes as a hex string.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0107")};
        // The digest is printed as 20 upper-case hex pairs joined by colons.
        assertEquals("94:F4:0E:7B:B5:FC:87:7E:87:A1:9E:80:63:92:B5:DA:E3:5A:0B:94", MainActivity.sHA1(app));
    }
}
