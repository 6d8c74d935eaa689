/*
 * Checks the JPush lifecycle driven by page messages and receiver broadcasts: registration on
 * login, the alias set for the account code, alias removal on logout or on reaching the login
 * page, and later unregistering. MainApplication keeps the registration, user and push settings in
 * static fields that a new app reads when it starts, so they are reset both before and after each
 * test. JPushInterface.state exposes the stored registrationId, alias and badgeNumber the tests
 * read. Delays are run by moving the main looper's clock forward.
 */
package com.norvaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JPushMessageReceiver;

import com.norvaza.app.utils.SPUtils;
import com.norvaza.app.webview.JSPostMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A login with the account code and a push key and secret, which is enough to register and set
     * the alias.
     */
    private static final String LOGIN = "{\"action\":\"LoginSuccess\",\"data\":{\"user\":{\"accountCode\":\"zhang.san\"},\"push\":{\"jPushKey\":\"app-key-1\",\"jPushSecret\":\"secret\"}}}";
    private Application app;
    private SharedPreferences push;

    /**
     * A new process: MainApplication's static push state starts over, and is left so for the next
     * test's app, whose start reads it before this runs.
     */
    @Before
    @After
    public void newProcess() {
        MainApplication.registered = false;
        MainApplication.isLogout = false;
        MainApplication.registrationId = null;
        MainApplication.mUser = new JSPostMessage.UserDTO();
        MainApplication.mPush = new JSPostMessage.PushDTO();
        app = RuntimeEnvironment.getApplication();
        // Shared preferences where the push state the tests check is kept.
        push = JPushInterface.state(app);
    }

    private static void wait(int seconds) {
        // Runs every main-looper task due within that many seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void deliver(String type, String extra, String value) {
        // The intent is built for the given push event type, and its payload travels in the named
        // extra.
        app.sendBroadcast(JPushMessageReceiver.intent(app, type).putExtra(extra, value));
        Screen.idle();
    }

    @Test
    public void loginRegistersThenReadsTheIdAndSetsTheAlias() {
        WebViewActivity portal = Screen.portal();
        Web.post(portal, LOGIN);
        assertTrue(MainApplication.registered);
        // Cleared so the check below proves the id is read again after the delay.
        MainApplication.registrationId = null;
        wait(15);
        assertEquals(push.getString("registrationId", null), MainApplication.registrationId);
        assertNull(push.getString("alias", null));
        // The alias is set in the next 15 seconds, after the registration id is known.
        wait(15);
        assertEquals("zhang.san", push.getString("alias", null));
    }

    @Test
    public void registeredLoginSetsTheAliasAtOnceAndLoginWithoutPushOrKeyUnregisters() {
        WebViewActivity portal = Screen.portal();
        Web.post(portal, LOGIN);
        wait(30);
        // Removing the alias lets the next login show that an app already registered sets it at
        // once.
        push.edit().remove("alias").apply();
        Web.post(portal, LOGIN);
        assertEquals("zhang.san", push.getString("alias", null));

        // A login without a push object unregisters.
        Web.post(portal, "{\"action\":\"LoginSuccess\",\"data\":{\"user\":{\"accountCode\":\"zhang.san\"}}}");
        assertFalse(MainApplication.registered);
        Web.post(portal, LOGIN);
        assertTrue(MainApplication.registered);

        // An empty push object, with no key, also unregisters, and the registration id becomes
        // empty.
        Web.post(portal, "{\"action\":\"LoginSuccess\",\"data\":{\"user\":{\"accountCode\":\"zhang.san\"},\"push\":{}}}");
        assertFalse(MainApplication.registered);
        assertEquals("", JPushInterface.getRegistrationID(app));
    }

    @Test
    public void logoutDeletesTheAliasUnregistersLaterAndForgetsTheLogin() {
        WebViewActivity portal = Screen.portal();
        Web.post(portal, LOGIN);
        wait(30);
        assertEquals("zhang.san", push.getString("alias", null));
        Web.post(portal, "{\"action\":\"Logout\",\"data\":{}}");
        assertNull(push.getString("alias", null));
        // Logout removes the alias at once but leaves the registration in place for now.
        assertTrue(MainApplication.registered);
        // The default x would show if the settings were missing; an empty string shows logout
        // stored them as empty.
        assertEquals("", SPUtils.getParam(app, "UserInfo", "x"));
        assertEquals("", SPUtils.getParam(app, "PushInfo", "x"));

        // Reaching the login page after logout unregisters within 15 seconds.
        MainApplication.onLoginPage();
        wait(15);
        assertFalse(MainApplication.registered);
    }

    @Test
    public void loginPageWithoutLogoutDropsTheRegistration() {
        WebViewActivity portal = Screen.portal();
        Web.post(portal, LOGIN);
        wait(30);
        assertEquals("zhang.san", push.getString("alias", null));
        Web.view(portal).loadUrl("https://oa-portal.example/login");
        // A resource load while the login page is showing counts as reaching it, even without a
        // Logout message.
        Web.client(portal).onLoadResource(Web.view(portal), "https://oa-portal.example/app.js");
        assertNull(push.getString("alias", null));
        wait(15);
        assertFalse(MainApplication.registered);
        assertEquals("", JPushInterface.getRegistrationID(app));
    }

    @Test
    public void newStartWithSavedLoginRegistersWithoutAliasAndLogoutDropsIt() {
        SPUtils.setParam(app, "UserInfo", "{\"accountCode\":\"zhang.san\"}");
        SPUtils.setParam(app, "PushInfo", "{\"jPushKey\":\"app-key-1\"}");
        ((MainApplication) app).initJPush();
        wait(30);
        assertEquals("zhang.san", MainApplication.mUser.getAccountCode());
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        // A start from saved settings registers but sets no alias.
        assertNull(push.getString("alias", null));

        // The alias an earlier run set stays with the device's registration.
        push.edit().putString("alias", "zhang.san").apply();
        WebViewActivity portal = Screen.portal();
        Web.post(portal, "{\"action\":\"Logout\",\"data\":{}}");
        assertNull(push.getString("alias", null));
        // The later unregister happens even though this run's start set no alias itself.
        wait(15);
        assertFalse(MainApplication.registered);
        assertEquals("", JPushInterface.getRegistrationID(app));
    }

    @Test
    public void notificationSetsTheBadgeAndOpensItsPage() {
        deliver("notification_arrived", "extras", "{\"count\":5}");
        assertEquals(5, push.getInt("badgeNumber", -1));
        deliver("notification_arrived", "extras", "{\"count\":-3}");
        // A negative count is stored as 0, not as a negative badge.
        assertEquals(0, push.getInt("badgeNumber", -1));

        deliver("notification_opened", "extras", "{\"url\":\"https://oa-portal.example/notice/9\"}");
        Intent portal = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), portal.getComponent().getClassName());
        // The opened notification starts the portal, which opens its url in the second page.
        WebViewSecondActivity page = (WebViewSecondActivity) Screen.next(Screen.start(portal));
        assertEquals("https://oa-portal.example/notice/9", shadowOf(Web.view(page)).getLastLoadedUrl());
    }

    @Test
    public void registrationAndMessagesAreBroadcastOn() {
        deliver("register", "registrationId", "reg-0001");
        // The register event stores the id in MainApplication before it is broadcast on.
        assertEquals("reg-0001", MainApplication.registrationId);
        deliver("message", "message", "hello");
        Intent message = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "com.jiguang.demo.message".equals(intent.getAction())).findFirst().get();
        // The message text is broadcast again under the msg extra.
        assertEquals("hello", message.getStringExtra("msg"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> "com.jiguang.demo.register".equals(intent.getAction())));
    }
}
