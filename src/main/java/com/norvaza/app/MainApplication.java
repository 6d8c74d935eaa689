/*
 * Serves as the application entry point: it records version data, keeps push-notification state in
 * static fields and tracks whether any activity is visible. onUserLogin and onUserLogout persist
 * or clear the user and push JSON, then register, alias, un-alias or unregister the push token.
 * jpushHandle runs the delayed steps, so the registration ID is read and the alias set well after
 * registration, and an unregister comes 15 s after an alias delete. The lifecycle callback counts
 * started minus stopped activities and, after more than 30 minutes in the background, relaunches
 * MainActivity in a fresh task.
 */
package com.norvaza.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.ups.JPushUPSManager;
import cn.jpush.android.ups.TokenResult;
import cn.jpush.android.ups.UPSRegisterCallBack;
import cn.jpush.android.ups.UPSUnRegisterCallBack;

import com.google.gson.Gson;
import com.norvaza.app.utils.AppUtil;
import com.norvaza.app.utils.SPUtils;
import com.norvaza.app.webview.JSPostMessage;

import java.util.Random;

public class MainApplication extends Application {
    private static final String TAG = "MainApplication-TAG";
    /**
     * Static handles set in onCreate; the static helpers below use them as their context, so they
     * must not run before the application is created.
     */
    public static MainApplication mApplication;
    public static Context mContext;

    public static final int GET_REGISTERID = 10;
    public static final int UNREGISTER = 20;
    public static final int SET_ALIAS = 30;
    public static JSPostMessage.UserDTO mUser = new JSPostMessage.UserDTO();
    public static JSPostMessage.PushDTO mPush = new JSPostMessage.PushDTO();
    /**
     * Set only by the GET_REGISTERID message and never cleared here.
     */
    public static String registrationId;
    public static Random random = new Random();
    /**
     * Sequence numbers of the latest alias set and alias delete calls, -1 until the first call.
     */
    public static int setAliasSequence = -1;
    public static int deleteAliasSequence = -1;
    /**
     * registered turns true only on a successful register callback and false only on a successful
     * unregister callback. isLogout is set by onUserLogout and cleared by onUserLogin.
     */
    public static boolean registered = false;
    public static boolean isLogout = false;
    public static Gson gson = new Gson();
    public static Handler handler = new Handler();
    public static long onPauseTime = System.currentTimeMillis();
    public static String versionName = "";
    public static String versionTime = "";

    /**
     * isBackground and stopTime record when the visible-activity count last fell to zero; the
     * lifecycle callback reads them when an activity starts again.
     */
    public static boolean isBackground = false;
    public static int activityCount = 0;
    public static long stopTime = 0;
    public static boolean hadAgree = false;


    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        // mApplication and mContext are set before initJPush, because registerJPush, reached from
        // there, passes mApplication to the push SDK.
        mContext = getApplicationContext();
        versionName = AppUtil.versionName(mContext);
        versionTime = AppUtil.lastUpdateTime(mContext);
        // The agreement flag is read once at start and defaults to false when never saved.
        hadAgree = (Boolean) SPUtils.getParam(mContext, "@USER_AGREE", false);
        initJPush();
        registerActivityCallback();
    }


    /**
     * Runs the deferred push steps. SET_ALIAS expects a String alias in obj, and any other what
     * value is only logged.
     */
    public static Handler jpushHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_REGISTERID:
                    registrationId = JPushInterface.getRegistrationID(mContext);
                    break;
                case UNREGISTER:
                    unRegisterJPush();
                    break;

                case SET_ALIAS:
                    String alias = (String) msg.obj;
                    setAlias(alias);

                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }

        }
    };

    /**
     * Restores the user and push settings saved at the last login. With isSetAlias false, the
     * register callback leaves the alias untouched.
     */
    public void initJPush() {

        String userInfo = (String) SPUtils.getParam(MainApplication.this, "UserInfo", "");
        String pushInfo = (String) SPUtils.getParam(MainApplication.this, "PushInfo", "");
        Log.i(TAG, "[userInfo] " + userInfo);
        // push info carries the push secret, so only its presence is logged
        Log.i(TAG, "[pushInfo] " + (TextUtils.isEmpty(pushInfo) ? "empty" : "loaded"));


        // An empty saved string keeps the default DTO, so registration below happens only when a
        // saved push key is non-empty.
        if (!TextUtils.isEmpty(userInfo)) {
            mUser = gson.fromJson(userInfo, JSPostMessage.UserDTO.class);
        }
        if (!TextUtils.isEmpty(pushInfo)) {
            mPush = gson.fromJson(pushInfo, JSPostMessage.PushDTO.class);
        }
        if (mPush != null && !TextUtils.isEmpty(mPush.getJPushKey())) {
            registerJPush(mUser, mPush, false);

        }
    }

    /**
     * The log is uploaded before the check. After a logout, the alias delete and the unregister
     * are already scheduled, so this returns early; otherwise, when registered, the alias is
     * deleted now and the token unregistered 15 s later.
     */
    public static void onLoginPage() {
        String msg = isLogout ? "退出登录进入登录页" : "初始化进入登录页面";
        Log.i(TAG, "[JPush onLoginPage] " + msg);
        AppUtil.uploadLog("JPush", "onLoginPage", msg);
        if (isLogout == true) {
            return;
        }
        if (registered) {
            deleteAlias();
            jpushHandle.sendMessageDelayed(jpushHandle.obtainMessage(UNREGISTER), 15000);
        }
    }


    public static void onUserLogin(String userInfo, String pushInfo) {
        try {
            isLogout = false;
            AppUtil.uploadLog("JPush", "LoginSuccess", userInfo);
            // Both strings are saved before parsing, so they are kept even if parsing or a later
            // step throws; the catch then leaves mUser and mPush as they were.
            SPUtils.setParam(mApplication, "UserInfo", userInfo);
            SPUtils.setParam(mApplication, "PushInfo", pushInfo);
            JSPostMessage.UserDTO user = gson.fromJson(userInfo, JSPostMessage.UserDTO.class);
            JSPostMessage.PushDTO push = gson.fromJson(pushInfo, JSPostMessage.PushDTO.class);
            Log.i(TAG, "[JPush onUserLogin] " + user.getAccountCode() + "," + (push != null ? push.getJPushKey() : null));


            // With a push key and an account code, a registered token just gets the alias now;
            // otherwise it is registered with the alias steps scheduled. A key without an account
            // code does nothing, and no key unregisters a registered token.
            if (push != null && !TextUtils.isEmpty(push.getJPushKey())) {
                if (MainApplication.mPush != null && push.getJPushKey().equals(MainApplication.mPush.getJPushKey())) {

                }
                if (!TextUtils.isEmpty(user.getAccountCode())) {
                    if (registered) {
                        Log.i(TAG, "[JPush onUserLogin] 已注册, 设置别名");
                        setAlias(user.getAccountCode());
                    } else {
                        Log.i(TAG, "[JPush onUserLogin] 未注册, 先注册");
                        registerJPush(user, push, true);

                    }
                }
            } else {
                if (registered) {
                    Log.i(TAG, "[JPush onUserLogin] 已注册, 执行注销");
                    unRegisterJPush();
                }
            }
            // Stored after the branches. registerJPush keeps its own user reference, so
            // reassigning these does not change a pending alias.
            MainApplication.mUser = user;
            MainApplication.mPush = push;
        } catch (Exception e) {
            Log.i(TAG, "[JPush onUserLogin catch] " + e.toString());
        }
    }

    public static void onUserLogout() {
        // Setting isLogout first makes a later onLoginPage skip its own alias delete and
        // unregister.
        isLogout = true;
        Log.i(TAG, "[JPush onUserLogout] registered = " + String.valueOf(registered));
        if (registered) {

            AppUtil.uploadLog("JPush", "jsPushLogout", "用户退出登录_删除别名_" + mUser.getAccountCode());
            deleteAlias();
            jpushHandle.sendMessageDelayed(jpushHandle.obtainMessage(UNREGISTER), 15000);
        } else {
            AppUtil.uploadLog("JPush", "jsPushLogout", "用户退出登录_已注销不做操作_" + mUser.getAccountCode());
        }

        // Clearing the saved strings means the next initJPush finds no push key and registers
        // nothing; mUser and mPush in memory are left as they were.
        SPUtils.setParam(mApplication, "UserInfo", "");
        SPUtils.setParam(mApplication, "PushInfo", "");

    }

    /**
     * registered becomes true when the return code is 0. Then, only if isSetAlias is true, the
     * registration ID is read after 15 s and the alias is set after 30 s, in that order. user and
     * push must be non-null, since both are read when logging.
     */
    public static void registerJPush(JSPostMessage.UserDTO user, JSPostMessage.PushDTO push, boolean isSetAlias) {
        AppUtil.uploadLog("JPush", "registerToken", "注册极光推送_" + user.getAccountCode() + "__" + push.getJPushKey());
        Log.i(TAG, "[JPush registerJPush ] registerJPush");


        JPushInterface.setDebugMode(true);
        // The push key fills both of the first two string arguments and the secret fills the
        // third.
        JPushUPSManager.registerToken(mApplication, push.getJPushKey(), push.getJPushKey(), push.getJPushSecret(), new UPSRegisterCallBack() {
            @Override
            public void onResult(TokenResult tokenResult) {
                Log.i(TAG, "[JPush registerJPush registerToken] " + tokenResult.toString());
                AppUtil.uploadLog("JPush", "registerToken.onResult", tokenResult.toString());
                // Any non-zero return code leaves registered unchanged and schedules nothing.
                if (tokenResult.getReturnCode() == 0) {
                    registered = true;
                    if (isSetAlias) {
                        jpushHandle.sendMessageDelayed(jpushHandle.obtainMessage(GET_REGISTERID), 15000);
                        jpushHandle.sendMessageDelayed(jpushHandle.obtainMessage(SET_ALIAS, user.getAccountCode()), 30000);
                    }
                }
            }
        });
    }

    public static void unRegisterJPush() {
        AppUtil.uploadLog("JPush", "unRegisterToken", "注销极光推送");
        JPushUPSManager.unRegisterToken(mApplication, new UPSUnRegisterCallBack() {
            @Override
            public void onResult(TokenResult tokenResult) {
                Log.i(TAG, "[JPush unRegisterToken onResult] " + tokenResult.toString());
                AppUtil.uploadLog("JPush", "unRegisterToken.onResult", tokenResult.toString());
                // A failed unregister keeps registered true, so a later logout or login-page visit
                // tries again.
                if (tokenResult.getReturnCode() == 0) {
                    registered = false;
                }
            }
        });

    }

    public static void setAlias(String alias) {
        try {
            // The sequence is a random value from 0 to 999 held in a static, so each call replaces
            // the previous one.
            setAliasSequence = random.nextInt(1000);
            AppUtil.uploadLog("JPush", "开始设置别名", alias + "__序列号:" + setAliasSequence);
            JPushInterface.setAlias(mApplication, setAliasSequence, alias);
        } catch (Exception e) {
            AppUtil.uploadLog("JPush", "开始设置别名catch", e.toString());
            Log.i(TAG, "[setAlias error2] " + e.toString());
        }
    }

    public static void deleteAlias() {
        try {
            Log.i(TAG, "[deletePushAlias] ");
            // Same range and generator as the alias set sequence.
            deleteAliasSequence = random.nextInt(1000);
            AppUtil.uploadLog("JPush", "开始清空别名", "序列号:" + deleteAliasSequence);
            JPushInterface.deleteAlias(mApplication, deleteAliasSequence);
        } catch (Exception e) {
            AppUtil.uploadLog("JPush", "开始清空别名catch", e.toString());
            Log.i(TAG, "[deletePushAlias error2] " + e.toString());
        }
    }

    public void registerActivityCallback() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.i(TAG, "[on created] " + activity.getComponentName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // activityCount is started minus stopped activities; the first start after going
                // to the background counts as returning to the foreground.
                activityCount++;
                Log.i(TAG, "[on started] 1 " + activity.getComponentName() + ", " + activityCount + ", " + String.valueOf(isBackground));
                if (activityCount == 1 && isBackground) {
                    isBackground = false;
                    //前台
                    long backgroundTime = System.currentTimeMillis() - stopTime;

                    Log.i(TAG, "[on started] 2 " + activity.getComponentName() + ", " + backgroundTime);
                    // stopTime > 0 rules out the case with no recorded stop. 60 * 30 * 1000 is
                    // 1,800,000 ms, so a stop 31 minutes ago (1,860,000 ms) relaunches
                    // MainActivity in a cleared task and finishes the activity being started,
                    // while exactly 30 minutes does not.
                    if (stopTime > 0 && backgroundTime > 60 * 30 * 1000) {
                        Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(newIntent);
                        activity.finish();
                    }

                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.i(TAG, "[on resumed] " + activity.getComponentName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.i(TAG, "[on paused] " + activity.getComponentName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                // Only the first drop to zero or below after being in the foreground sets
                // stopTime, so extra stops while in the background keep the earlier time.
                if (activityCount <= 0 && !isBackground) {
                    isBackground = true;
                    //后台
                    stopTime = System.currentTimeMillis();
                }
                Log.i(TAG, "[on stopped] " + activity.getComponentName() + ", " + activityCount + ", " + String.valueOf(isBackground) + ", " + stopTime);

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.i(TAG, "[onActivitySaveInstanceState] " + activity.getComponentName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.i(TAG, "[on destroyed] " + activity.getComponentName());
            }
        });
    }

}
