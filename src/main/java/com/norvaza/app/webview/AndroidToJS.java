/*
 * Bridges a WebView page and native Android features: the page calls postMessage with a JSON
 * message holding an action and data, and the method dispatches it to badge, login and logout,
 * UUID storage, scanner, location, biometric and navigation handling. Replies are built as
 * JSPostMessage objects, serialised by Gson into one of four javascript: call templates and posted
 * to the WebView to run. The hosting activity must forward permission outcomes to
 * onPermissionGranted or onPermissionDenied and activity results to onActionResultOK or
 * onActionResultFAIL, and call destroy to release the location client. The static fields,
 * including the last parsed message, the location permission flag, the error-toast flag and the
 * last fix, are shared by every instance.
 */
package com.norvaza.app.webview;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.nestia.biometriclib.BiometricPromptManager;
import com.norvaza.app.Global;
import com.norvaza.app.MainApplication;
import com.norvaza.app.WebViewActivity;
import com.norvaza.app.WebViewSecondActivity;
import com.norvaza.app.activity.DoorActivity;
import com.norvaza.app.jipush.JPushUtil;
import com.norvaza.app.utils.AppUtil;
import com.norvaza.app.utils.CacheUtils;
import com.norvaza.app.utils.PermissionUtil;
import com.norvaza.app.utils.SPUtils;

public class AndroidToJS {

    private static final String TAG = "AndroidToJS-TAG";

    private WebView mWebView;
    private AppCompatActivity mActivity;
    private BiometricPromptManager mManager;
    /**
     * Last message parsed by postMessage, overwritten on each call; static, so it is shared by all
     * instances and read later by jSPostMessage() and the no-argument threadCall().
     */
    private static JSPostMessage jsPostMessage;

    /**
     * Each template's %s receives the escaped JSON of a reply in callJs; the general template is
     * used for getUUID, Biometric and the no-argument callJs, the others for scanner, location and
     * version replies.
     */
    public final String TO_JAVASCRIPT_PREFIX = "javascript:onAppActionDidComplete('%s')";
    public final String LOGIN_SCANNER_JS = "javascript:onLoginScannerResultAndroid('%s')";
    public final String ATTENDANCE_JS = "javascript:onAttendanceGISLocationAndroid('%s')";
    public final String APPVERSION_JS = "javascript:onAndroidAppVersionResult('%s')";

    /**
     * mLatLng is replaced on each successful fix; mWifi is attached to location replies when
     * non-null but is never assigned in this class.
     */
    public static JSPostMessage.LatLngDTO mLatLng;
    public static JSPostMessage.WifiDTO mWifi;
    private AndroidToJS androidToJS;

    private Gson gson = new Gson();

    public AndroidToJS(AppCompatActivity activity, WebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
        androidToJS = this;
    }

    /**
     * Exposed to page script; WebView calls such methods on a background thread, so every reply is
     * handed to mWebView.post to run on the UI thread. Actions are matched exactly and
     * case-sensitively, and an unknown action does nothing.
     */
    @JavascriptInterface
    public void postMessage(final String json) {
        Log.i(TAG, "[onMessage] " + json);
        // The result is stored in the static field, so the no-argument threadCall() sees whichever
        // message arrived last.
        jsPostMessage = gson.fromJson(json, JSPostMessage.class);
        final String action = jsPostMessage.getAction();
        final JSPostMessage.DataDTO data = jsPostMessage.getData();
        if (action.equals("SetBadge")) {
            JPushUtil.setAppBadge(mActivity, data.getBadge());
        } else if (action.equals("FirstPageDidMount")) {
            // FirstPageDidMount and ScannerDidMount are only forwarded by name to the activity
            // held by WebViewActivity.WebUtil.
            WebViewActivity.WebUtil.getActivity().onWebviewMessage(action);
        } else if (action.equals("ScannerDidMount")) {
            WebViewActivity.WebUtil.getActivity().onWebviewMessage(action);
        } else if (action.equals("setUUID")) {
            setUUID(data.getUuid());
        } else if (action.equals("getUUID")) {
            getUUID();
        } else if (action.equals("ExitApp")) {
            mActivity.finish();
        } else if (action.equals("Logout")) {
            // Logout sets the badge from data, clears the cache, runs the application logout hook,
            // and only then notifies the activity.
            JPushUtil.setAppBadge(mActivity, data.getBadge());
            // 清空缓存...
            CacheUtils.clearAllCache(mActivity.getBaseContext());
            MainApplication.onUserLogout();
            WebViewActivity.WebUtil.getActivity().onWebviewMessage(action);
        } else if (action.equals("LoginSuccess")) {
            final JSPostMessage.UserDTO user = data.getUser();
            final JSPostMessage.PushDTO push = data.getPush();
            // The user and push parts are serialised back to separate JSON strings for the
            // application login hook.
            MainApplication.onUserLogin(gson.toJson(user), gson.toJson(push));
        } else if (action.equals("Attendance")) {
            // Location starts only when usedIn is not "Attendance". The error flag is reset first
            // so a failed fix can show its toast again for this request.
            if (!"Attendance".equals(data.getUsedIn())) {
                locationErrorDisplayed = false;
                onLocationAction();
            }
        } else if (action.equals("AttendanceGISLocation")) {
            // 高德定位
            locationErrorDisplayed = false;
            onLocationAction();
        } else if (action.equals("StartScanner")) {
            // A usedIn of "NorvaZaScanAgain" suppresses StartScanner, whereas ReStartzhujiScanner
            // always opens the scanner.
            if (!"NorvaZaScanAgain".equals(data.getUsedIn())) {
                onScannerAction();
            }
        } else if (action.equals("ReStartzhujiScanner")) {
            onScannerAction();
        } else if (action.equals("CallConfigServer")) {
            final Intent intent = new Intent(mActivity, DoorActivity.class);
            mActivity.startActivity(intent);
        } else if (action.equals("Biometric")) {
            // Biometrics need API 28 or higher; if the manager reports the prompt as unavailable,
            // nothing is shown. Only success is reported to the page, as result Biometric_Success;
            // failure, error and cancel only show a toast.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                mManager = BiometricPromptManager.from(mActivity);
                if (mManager.isBiometricPromptEnable()) {
                    mManager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
                        @Override
                        public void onSucceeded() {
                            Toast.makeText(mActivity, "识别成功", Toast.LENGTH_SHORT).show();
                            final JSPostMessage jsPostMessage = new JSPostMessage();
                            jsPostMessage.setAction("Biometric");
                            jsPostMessage.setResult("Biometric_Success");
                            mWebView.post(threadCall(TO_JAVASCRIPT_PREFIX, jsPostMessage));
                        }

                        @Override
                        public void onFailed() {
                            Toast.makeText(mActivity, "识别失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(int code, String reason) {
                            Toast.makeText(mActivity, "识别出错", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onUsePassword() {
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(mActivity, "取消识别", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                Toast.makeText(mActivity, "设备不支持生物识别", Toast.LENGTH_SHORT).show();
            }
        } else if (action.equals("StartActivity")) {
            // The second WebView activity is opened with the url extra only when loadUrl is
            // neither null nor empty.
            if (!TextUtils.isEmpty(data.getLoadUrl())) {
                final Intent intent = new Intent(mActivity, WebViewSecondActivity.class);
                intent.putExtra("url", data.getLoadUrl());
                mActivity.startActivity(intent);
            }
        } else if (action.equals("CloseWebView")) {
            mActivity.finish();
        } else if (action.equals("AndroidAppVersion")) {
            final JSPostMessage jsPostMessage = new JSPostMessage();
            jsPostMessage.setAction("AndroidAppVersion");
            // Replies with the application's versionName as the result, through the
            // version-specific template.
            jsPostMessage.setResult(MainApplication.versionName);
            mWebView.post(threadCall(APPVERSION_JS, jsPostMessage));
        }
    }

    public JSPostMessage jSPostMessage() {
        return jsPostMessage;
    }


    /**
     * Used as the preference key under which SPUtils stores the UUID.
     */
    public static final String uuidFileName = "smartdaten_uuid.txt";

    public void setUUID(String uuid) {
        Log.i(TAG, "[setUUID] " + uuid);
        SPUtils.setParam(mActivity, uuidFileName, uuid);
    }

    public void getUUID() {
        // Falls back to "" when nothing is stored, so the page always gets a reply under action
        // getUUID.
        String uuid = (String) SPUtils.getParam(mActivity, uuidFileName, "");
        final JSPostMessage jsPostMessage = new JSPostMessage();
        final JSPostMessage.DataDTO data = new JSPostMessage.DataDTO();
        data.setUuid(uuid);
        jsPostMessage.setData(data);
        jsPostMessage.setAction("getUUID");
        mWebView.post(threadCall(TO_JAVASCRIPT_PREFIX, jsPostMessage));
    }

    /**
     * 调用原生扫码
     */
    public void onScannerAction() {
        // With camera permission, the scanner opens for RESULT_CODE_SCANNER. Otherwise the dialog
        // uses PERMISSION_CAMERA_H5, and a later grant reaches onPermissionGranted, which opens
        // the scanner.
        if (PermissionUtil.getInstance().checkPermissions(mActivity, new String[]{Manifest.permission.CAMERA})) {
            /** 跳入扫码页面*/
            final Intent intent = new Intent(mActivity, ScannerActivity.class);
            mActivity.startActivityForResult(intent, Global.RESULT_CODE_SCANNER);
        } else {
            PermissionUtil.getInstance().showPermissionDialog(mActivity, new String[]{Manifest.permission.CAMERA},
                    Global.PERMISSION_CAMERA_H5, "建设集团OA需要使用摄像头进行扫码.");
        }
    }

    /**
     * 已有定位权限时直接定位, 否则申请定位权限
     */
    public void onLocationAction() {
        // Once the static flag is true, the permission is not checked again for the rest of the
        // process.
        if (location_granted) {
            getLocation();
        } else {
            if (PermissionUtil.getInstance().checkPermissions(mActivity, Location_Permissions)) {
                location_granted = true;
                getLocation();
            } else {
                PermissionUtil.getInstance().showPermissionDialog(mActivity, Location_Permissions,
                        Global.PERMISSION_LOCATION, "建设集团OA需要获取您的位置信息用来考勤定位.");
            }
        }
    }

    /**
     * 权限申请通过后的回调
     */
    public void onPermissionGranted(int requestCode, String[] permissions, int[] grantResults) {
        // Only location and the H5 camera request lead to an action; other request codes are
        // ignored here.
        if (requestCode == Global.PERMISSION_LOCATION) {
            location_granted = true;
            getLocation();
        } else if (requestCode == Global.PERMISSION_CAMERA_H5) {
            final Intent intent = new Intent(mActivity, ScannerActivity.class);
            mActivity.startActivityForResult(intent, Global.RESULT_CODE_SCANNER);
        }
    }

    /**
     * A denial only shows a toast; the page gets no reply, so it never learns the request ended.
     */
    public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Global.PERMISSION_LOCATION) {
            Toast.makeText(mActivity, "位置权限被拒绝", Toast.LENGTH_LONG).show();
        } else if (requestCode == Global.PERMISSION_CAMERA_NATIVE) {
            Toast.makeText(mActivity, "摄像头权限被拒绝", Toast.LENGTH_LONG).show();
        } else if (requestCode == Global.PERMISSION_CAMERA_H5) {
            Toast.makeText(mActivity, "摄像头权限被拒绝", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 扫码 Activity 有结果返回时, 将结果发送给 H5 页面
     */
    public void onActionResultOK(int requestCode, Intent intent) {
        // Both scanner codes send the intent's "result" extra as action ReStartzhujiScanner to
        // onLoginScannerResultAndroid and differ only in the log label; the intent must be
        // non-null for these codes. Other codes send nothing.
        final JSPostMessage jsPostMessage = new JSPostMessage();
        if (requestCode == Global.RESULT_CODE_SCANNER) {
            final String result = intent.getStringExtra("result");
            jsPostMessage.setResult(result);
            jsPostMessage.setAction("ReStartzhujiScanner");
            AppUtil.uploadLog("原生扫码", "H5调用", result);
            Log.i(TAG, "[scanner] post " + LOGIN_SCANNER_JS + ", " + jsPostMessage.getAction());
            mWebView.post(threadCall(LOGIN_SCANNER_JS, jsPostMessage));
        } else if (requestCode == Global.RESULT_CODE_SCANNER_NATIVE) {
            final String result = intent.getStringExtra("result");
            jsPostMessage.setResult(result);
            jsPostMessage.setAction("ReStartzhujiScanner");
            AppUtil.uploadLog("原生扫码", "原生调用", result);
            Log.i(TAG, "[scanner] post " + LOGIN_SCANNER_JS + ", " + jsPostMessage.getAction());
            mWebView.post(threadCall(LOGIN_SCANNER_JS, jsPostMessage));
        }
    }

    /**
     * A cancelled scan is only logged; the page is not notified.
     */
    public void onActionResultFAIL(int requestCode, Intent intent) {
        if (requestCode == Global.RESULT_CODE_SCANNER) {
            AppUtil.uploadLog("原生扫码", "H5调用", "用户返回");
        } else if (requestCode == Global.RESULT_CODE_SCANNER_NATIVE) {
            AppUtil.uploadLog("原生扫码", "原生调用", "用户返回");
        }
    }

    /*
     * Runnable
     */

    private Runnable callJsRunnable;

    /**
     * The Runnable reads the static message when it runs, not when it is created, so a postMessage
     * in between changes what gets sent.
     */
    public Runnable threadCall() {
        return new Runnable() {
            @Override
            public void run() {
                callJs(jsPostMessage);
            }
        };
    }

    /**
     * Captures both the template and the message at creation, so later traffic cannot change this
     * call.
     */
    public Runnable threadCall(final String javascript, final JSPostMessage jsMessage) {
        return new Runnable() {
            @Override
            public void run() {
                callJs(javascript, jsMessage);
            }
        };
    }


    public void callJs(JSPostMessage jsPostMessage) {
        callJs(TO_JAVASCRIPT_PREFIX, jsPostMessage);
    }

    /**
     * The message's JSON replaces %s; for example, a value containing \n arrives in the string as
     * \\n, so the page-side literal decodes back to \n and JSON.parse still sees the escape.
     */
    public void callJs(String javascript, JSPostMessage jsPostMessage) {
        // The JSON goes into a single-quoted javascript string, so its backslashes are doubled.
        final String js = String.format(javascript, gson.toJson(jsPostMessage).replace("\\", "\\\\"));
        Log.i(TAG, "[发送消息体 2] " + js);
        // evaluateJavascript exists from API 19; its return value is ignored. Older devices load
        // the javascript: URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            mWebView.loadUrl(js);
        }
    }

    /*
     * 准备开启定位
     */

    public static boolean location_granted = false;
    /**
     * Coarse and fine location are checked and requested together as one set.
     */
    public static final String[] Location_Permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Recreated, along with the client, each time getLocation builds a new client.
     */
    public AMapLocationClientOption mLocationOption = null;
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明定位回调监听器
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null location or a non-zero error code takes the failure path: the error is logged
            // and a toast is shown once until the flag is reset. Error code 0 sends the position
            // to onAttendanceGISLocationAndroid.
            if (aMapLocation != null) {
                Log.i(TAG, "[onLocationChanged]: " + aMapLocation.getErrorCode() + "==" + aMapLocation.getErrorInfo());
                if (aMapLocation.getErrorCode() == 0) {
                    Log.i(TAG, "[onLocationChanged]: " + aMapLocation.getLatitude() + "==" + aMapLocation.getLongitude());
                    final JSPostMessage jsPostMessage = new JSPostMessage();
                    final JSPostMessage.LatLngDTO latLng = new JSPostMessage.LatLngDTO();
                    // Coordinates are sent as strings, and permissionGranted is always 1 on
                    // success because a fix implies the permission was granted.
                    latLng.setLat(String.valueOf(aMapLocation.getLatitude()));
                    latLng.setLng(String.valueOf(aMapLocation.getLongitude()));
                    latLng.setPermissionGranted(1);
                    mLatLng = latLng;
                    jsPostMessage.setAction("AttendanceGISLocation");
                    jsPostMessage.setLatLng(latLng);
                    jsPostMessage.setResult("Success");
                    if (mWifi != null) {
                        jsPostMessage.setWifi(mWifi);
                    }
                    Log.i(TAG, "[onLocationChanged] success " + ATTENDANCE_JS + ", " + jsPostMessage.getAction());
                    mWebView.post(threadCall(ATTENDANCE_JS, jsPostMessage));
                } else {
                    AppUtil.uploadLog("原生定位", "定位失败", aMapLocation.getErrorCode() + "," + aMapLocation.getErrorInfo());
                    Log.i(TAG, "[onLocationChanged] fail " + aMapLocation.getErrorCode() + "," + aMapLocation.getErrorInfo());
                    // The static flag limits the error toast to one per request, even if the
                    // listener reports several failures; only the Attendance and
                    // AttendanceGISLocation actions clear it.
                    if (!locationErrorDisplayed) {
                        locationErrorDisplayed = true;
                        Toast.makeText(mActivity, "定位错误码: " + aMapLocation.getErrorCode(), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                AppUtil.uploadLog("原生定位", "定位失败", "定位结果返回为空");
                Log.i(TAG, "[onLocationChanged] aMapLocation == null ");
                if (!locationErrorDisplayed) {
                    locationErrorDisplayed = true;
                    Toast.makeText(mActivity, "定位结果为空", Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    public static boolean locationErrorDisplayed = false;

    /**
     * The field is not set to null, so a later getLocation sees a stopped client and takes its
     * rebuild path.
     */
    public void destroy() {
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

    /**
     * 启动高德定位, 已在定位中则不重复开启
     */
    public void getLocation() {
        try {
            // A running client is left alone; its existing listener keeps delivering fixes, so
            // repeated requests do not stack clients.
            if (mLocationClient != null && mLocationClient.isStarted()) {
                Log.i(TAG, "[getLocation] 已经开启了定位, 不再重复开启");
                return;
            }
            // A stopped client is destroyed and rebuilt from scratch instead of being restarted.
            if (mLocationClient != null) {
                Log.i(TAG, "[getLocation] 定位已停止, 销毁重建, isStarted = " + mLocationClient.isStarted());
                mLocationClient.onDestroy();
                mLocationClient = null;
            }
            Log.i(TAG, "[getLocation] 初始化 AMapLocationClient");
            //更新隐私状态。
            AMapLocationClient.updatePrivacyShow(mActivity.getApplicationContext(), true, true);
            AMapLocationClient.updatePrivacyAgree(mActivity.getApplicationContext(), true);
            //声明AMapLocationClient类对象
            mLocationClient = new AMapLocationClient(mActivity.getApplicationContext());
            //声明AMapLocationClientOption对象
            mLocationOption = new AMapLocationClientOption();
            // High-accuracy mode combines network and GPS positioning.
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数和定位监听
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.setLocationListener(aMapLocationListener);
            Log.i(TAG, "[getLocation] startLocation");
            mLocationClient.startLocation();
        } catch (Exception e) {
            AppUtil.uploadLog("原生定位", "定位失败_catch", e.getMessage());
            Toast.makeText(mActivity, "启动定位失败,请重试", Toast.LENGTH_LONG).show();
            Log.i(TAG, "[getLocation] catch " + e.getMessage());
            e.printStackTrace();
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
            }
            mLocationClient = null;
        }
    }
}
