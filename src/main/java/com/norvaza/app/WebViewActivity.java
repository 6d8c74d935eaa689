/*
 * Hosts one WebView that loads a stored portal URL, or a default one, and links its pages to
 * native features: a scan button, file downloads, permission prompts, activity results and an
 * update check. onCreate sets up the views, the WebView settings and a WebViewClient that passes
 * links for other hosts or schemes to other apps and serves some requests from bundled files. It
 * also creates a Handler that gets download outcomes from a worker thread. Shared fields carry
 * state between callbacks: downloadThread allows one download at a time, downloadUrl holds a URL
 * while storage permission is asked, and mScannerDidMount with mWebViewTitle decide when the scan
 * icon shows.
 */
package com.norvaza.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;

import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.google.gson.Gson;
import com.norvaza.app.model.VerifyResponse;
import com.norvaza.app.tools.DownloadThread;
import com.norvaza.app.tools.ToolsActivity;
import com.norvaza.app.utils.AppUtil;
import com.norvaza.app.utils.NetUtil;
import com.norvaza.app.utils.PermissionUtil;
import com.norvaza.app.utils.SPUtils;
import com.norvaza.app.utils.SensorManagerHelper;
import com.norvaza.app.utils.WebViewUtils;
import com.norvaza.app.webview.AndroidToJS;
import com.norvaza.app.webview.ImageUploader;
import com.norvaza.app.webview.ScannerActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class WebViewActivity extends AppCompatActivity {
    private static final String TAG = "WebViewActivity-TAG";
    /**
     * In milliseconds; it is compared with the difference of two SystemClock.uptimeMillis readings
     * in the debug sheet click handler.
     */
    private static final long MIN_CLICK_INTERVAL = 600;  //连续点击的最短间隔-600毫秒
    /**
     * Shared parser that checkAppVersion uses to turn the version check JSON into a
     * VerifyResponse.
     */
    public static Gson gson = new Gson();
    /**
     * Loaded when nothing is stored under Global.SP_KEY_APP_URL. isAppUrl also accepts any http or
     * https URL whose host equals this URL's host.
     */
    public static final String DEFAULT_APP_URL = "https://oa-portal.example/application/firstpage/9018291f-2aa6-62f4-1d0b-a424e8ba5ce1";
    public final String TO_JAVASCRIPT_PREFIX = "javascript:onAppActionDidComplete('%s')";

    private ConstraintLayout mClError;
    private CoordinatorLayout mLayout;
    private ImageView mLogoView;
    WebView mWebView;
    private RelativeLayout mRlDebugSheet;
    private RelativeLayout mRlLoading;
    private ImageView mIvLoading;
    private ImageView scanImgV;

    /**
     * Set only by the "ScannerDidMount" message and cleared by "Logout". The scan icon shows only
     * while this is true and the page title equals the literal checked in setScanIconVisibility.
     */
    private boolean mScannerDidMount = false;
    private ConstraintLayout mNavBar;
    private ContentLoadingProgressBar mProgressBar;
    private RelativeLayout mRlBack;
    private TextView mTvTitle;
    /**
     * Last main page URL seen in onLoadResource. Comparing against it means the nav bar decision
     * runs once per page change, not for every sub-resource.
     */
    private String currentUrl;
    Activity mActivity;
    /**
     * Created in onCreate on the main thread. It receives download result messages from
     * DownloadThread and also runs the delayed task that hides the launch image.
     */
    private Handler mHandler;
    private WebSettings settings;
    /**
     * Built on the first shake and shown again on later shakes. checkAppVersion also assigns it
     * when it builds the update dialog.
     */
    AlertDialog alert = null;

    private AndroidToJS androidToJS;
    /**
     * Read from preferences in onCreate with a default of true. When false, the native nav bar
     * stays hidden on every page.
     */
    private boolean isNativeNav;
    private String mWebViewTitle;
    /**
     * URL of a download that is waiting for storage permission. onRequestPermissionsResult starts
     * it and then clears the field.
     */
    private String downloadUrl;
    /**
     * Non-null while a download runs. startDownload refuses a second download until
     * stopDownloadThread clears this on a Handler result.
     */
    private Thread downloadThread;
    private AssetManager assetManager;
    private LocalResourceManager resourceManager;
    /**
     * mLastClickTime and mSecretNumber together count rapid taps on the debug sheet.
     */
    private long mLastClickTime;
    private int mSecretNumber;
    /**
     * Time of the last back press that showed the exit toast. A second press within 2000 ms
     * finishes the activity.
     */
    private long mExitTime;


    /**
     * Sets up the views, settings and clients before the first load. It then starts the version
     * check, creates the download Handler, schedules the launch image fallback and finally handles
     * the launch intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewActivity.this.setContentView(R.layout.activity_web_view);
        mActivity = WebViewActivity.this;

        //初始化控件
        mLayout = findViewById(R.id.clContainer);


        // The launch image is added on top of the container content, so it covers the WebView
        // until a "FirstPageDidMount" message arrives or the 7000 ms timer below hides it.
        mLogoView = new ImageView(this);
        mLogoView.setBackgroundColor(0xFF0000FF);
        mLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
        mLogoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLogoView.setImageResource(R.drawable.launch_screen);
        mLayout.addView(mLogoView);

        mWebView = findViewById(R.id.webView);
        mRlLoading = findViewById(R.id.rlLoading);
        mIvLoading = findViewById(R.id.ivLoading);
        mNavBar = findViewById(R.id.navBar);
        mTvTitle = findViewById(R.id.tvTitle);
        mClError = findViewById(R.id.clError);
        mRlBack = findViewById(R.id.rlBack);
        // Steps back only when the WebView has history. goBack also calls destroy on the bridge
        // object.
        mRlBack.setOnClickListener((view) -> {
            if (mWebView.canGoBack()) {
                goBack();
            }
        });

        // Tapping the error overlay retries the page. onPageStarted then hides the overlay and
        // shows the WebView again.
        mClError.setOnClickListener(view -> {
            mWebView.reload();
        });
        assetManager = getAssets();
        resourceManager = LocalResourceManager.getInstance(assetManager);
        //打开摄像头进行扫码的ImageView
        scanImgV = findViewById(R.id.imgRight);
        //设置点击能进入扫描界面
        scanImgV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With camera permission the scanner opens at once. Otherwise the dialog asks for
                // it with Global.PERMISSION_CAMERA_NATIVE, and onRequestPermissionsResult opens
                // the scanner if that request is granted.
                if (PermissionUtil.getInstance().checkPermissions(mActivity, new String[]{Manifest.permission.CAMERA})) {
                    Intent intent = new Intent(WebViewActivity.this, ScannerActivity.class);
                    startActivityForResult(intent, Global.RESULT_CODE_SCANNER_NATIVE);
                } else {
                    PermissionUtil.getInstance().showPermissionDialog(mActivity, new String[]{Manifest.permission.CAMERA}, Global.PERMISSION_CAMERA_NATIVE, "建设集团OA需要使用摄像头进行扫码登录.");
                }
            }
        });

        // The animated loading image is built once here and set again in every onPageStarted.
        AssetStreamLoader loader = new AssetStreamLoader(mActivity,"loading.png");
        APNGDrawable apngDrawable = new APNGDrawable(loader);
        // configSetting runs before any loadUrl so that JavaScript, DOM storage and the user agent
        // suffix already apply to the first page.
        this.handleDebugSheet();
        this.handleShakeReload();
        this.configSetting();
        // The empty string default means "no stored URL", which makes the branch below load
        // DEFAULT_APP_URL.
        String localUrl = (String) SPUtils.getParam(WebViewActivity.this, Global.SP_KEY_APP_URL, "");
        isNativeNav = (Boolean) SPUtils.getParam(WebViewActivity.this, Global.SP_KEY_NAV_SWITCH, true);
        Log.i(TAG, "onCreate:  isNativeNav" + isNativeNav);
        if (!isNativeNav) {
            mNavBar.setVisibility(View.GONE);
        } else {
            mNavBar.setVisibility(View.VISIBLE);
        }
        Log.i(TAG, "onCreate:  localUrl = " + localUrl + ", DEFAULT_APP_URL = " + DEFAULT_APP_URL);
        // The cookie is set before the first loadUrl so that the first request to the portal
        // origin can carry it.
        this.syncCookie();
        if (TextUtils.isEmpty(localUrl)) {
            mWebView.loadUrl(DEFAULT_APP_URL);
        } else {
            mWebView.loadUrl(localUrl);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the WebView follows the build type: on for debug builds and off
            // for release builds, from KitKat on.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        WebUtil.setActivity(this);
        androidToJS = new AndroidToJS(this, mWebView);
        // Page scripts reach the bridge object under the name "nativeModule". Permission results
        // and activity results are later forwarded to this same object.
        mWebView.addJavascriptInterface(androidToJS, "nativeModule");

        mWebView.setWebViewClient(new WebViewClient() {
            // Set in onPageStarted and read in onPageFinished to log how long the page took to
            // load.
            private long startTime;

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // onLoadResource fires for each sub-resource, so comparing view.getUrl() with
                // currentUrl limits the work below to real page changes.
                String urlStr = view.getUrl();
                if (!urlStr.equals(currentUrl)) {
                    currentUrl = urlStr;
                    try {
                        URL webUrl = new URL(currentUrl);
                        Log.i(TAG, "[onLoadResource] " + webUrl.getPath());
                        // Any path that contains "/login" counts as the login page, for example
                        // "/portal/login/index". It hides the nav bar and notifies MainApplication
                        // whatever isNativeNav is.
                        int loginIndex = webUrl.getPath().indexOf("/login");
                        if (loginIndex >= 0) {
                            mNavBar.setVisibility(View.GONE);
                            MainApplication.onLoginPage();
                        } else if (!isNativeNav) {
                            mNavBar.setVisibility(View.GONE);
                        } else {
                            mNavBar.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "onLoadResource: " + e.toString());
                    }
                }
                // Same test as the back key in onKeyDown: the native back button shows only when
                // WebViewUtils reports more than one history entry.
                if (mWebView.canGoBack() && WebViewUtils.getBackForwardUrlListSize(mWebView) > 1) {
                    mRlBack.setVisibility(View.VISIBLE);
                } else {
                    mRlBack.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "[shouldOverrideUrlLoading] " + url);
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (!TextUtils.isEmpty(scheme) && (!scheme.startsWith("http") || !isAppUrl(url))) {
                    try {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // With no app to handle the link, a short toast is shown. Any other
                            // failure is only logged, and true is still returned.
                            Toast.makeText(mActivity, "应用不存在", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Throwable e) {
                    }
                    return true;
                } else {
                    // For app URLs, a null hit test result returns true, which stops the WebView
                    // from loading the URL. Otherwise the default behaviour lets the WebView load
                    // it.
                    WebView.HitTestResult hitTestResult = view.getHitTestResult();
                    if(TextUtils.isEmpty(url)) {
                        return super.shouldOverrideUrlLoading(view,url);
                    } else {
                        if(hitTestResult == null) {
                            return true;
                        } else {
                            return super.shouldOverrideUrlLoading(view,url);
                        }
                    }
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Asks the local resource manager for a bundled copy of the URL. A null stream
                // means the request goes on to the network unchanged.
                String url = request.getUrl().toString();
                InputStream inputStream = resourceManager.getLocalFileWithPath(url);
                if (inputStream == null) {
                    return super.shouldInterceptRequest(view, request);
                } else {
                    // The MIME type is guessed from substrings in order: ".js" first, then ".css",
                    // else HTML. A URL such as "/a.js/b.css" is therefore served as JavaScript,
                    // because the ".js" check runs first.
                    String mimeType = "text/html";
                    if (url.contains(".js")) {
                        mimeType = "application/javascript";
                    } else if (url.contains(".css")) {
                        mimeType = "text/css";
                    }
                    return new WebResourceResponse(mimeType, "utf-8", inputStream);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                Log.i(TAG, "开始加载了:" + url);
                startTime = System.currentTimeMillis();
                // Clearing the error state here is what makes a retry from the error overlay
                // visible again.
                mClError.setVisibility(View.INVISIBLE);

                mWebView.setVisibility(View.VISIBLE);
                mIvLoading.setImageDrawable(apngDrawable);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, String.format("结束加载了, 网页加载时间 %d ms", System.currentTimeMillis() - startTime));
                mRlLoading.setVisibility(View.GONE);
            }

            // Older callback. From Marshmallow on it only logs and uploads, because the request
            // based overload below handles the overlay there for main frame failures only. Before
            // Marshmallow, every error shows the overlay.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.i(TAG, "onReceivedError: " + errorCode + "==" + description + "==" + failingUrl);
                AppUtil.uploadLog("WebView", "H5页面错误", errorCode + "_" + description + "_" + failingUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                mClError.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.INVISIBLE);
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.i(TAG, "onReceivedError:2 " + error.getErrorCode() + ", " + error.getDescription());
                AppUtil.uploadLog("WebView", "H5页面错误", error.getErrorCode() + "_" + error.getDescription());
                // Only main frame failures swap in the error overlay, so a failing image or script
                // leaves the page visible.
                if (request.isForMainFrame()) {
                    mClError.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.INVISIBLE);
                }
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title is kept for the scan icon rule. A title that matches Patterns.WEB_URL
                // is not shown, so the previous title text stays.
                mWebViewTitle = title;
                if (isNativeNav) {
                    mNavBar.setVisibility(View.VISIBLE);
                }
                if (!Patterns.WEB_URL.matcher(title).matches()) {
                    mTvTitle.setText(title);
                }
                setScanIconVisibility();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            // File input requests go to ImageUploader. The picked result comes back through
            // onActivityResult, which forwards it to ImageUploader.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                return ImageUploader.getInstance(mActivity).startPhotoPickerIntent(filePathCallback, fileChooserParams);
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Every download, whatever its MIME type or size, goes through the storage
                // permission check in onDownload.
                WebViewActivity.this.onDownload(url);
            }
        });
        // Runs before mHandler exists. The update dialog is posted through mainHandler, a field
        // set when the activity is constructed, so this order is safe.
        checkAppVersion();
        // A Handler built without a Looper binds to the current thread's looper, which is the main
        // thread inside onCreate, so download results run on the UI thread. what 20 carries the
        // saved file path under "message", and what 21 carries a failure text.
        mHandler =  new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The download thread is cleared first, so a new download is allowed even if the
                // preview below fails.
                if(msg.what == 20) {
                    stopDownloadThread();
                    try {
                        String filename = msg.getData().getString("message");
                        Toast.makeText(WebViewActivity.this, filename, Toast.LENGTH_LONG).show();
                        // 预览文件
                        File file = new File(filename);
                        Log.e(TAG, "预览, 文件是否存在" + file.exists());
                        if(file.exists()){
                            // Extension taken from the path, for example
                            // "/storage/Download/report.PDF" gives "PDF", which is lowercased to
                            // "pdf" before the MIME lookup. An unknown extension gives a null
                            // type.
                            String ext = MimeTypeMap.getFileExtensionFromUrl(filename);

                            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
                            Log.e(TAG, "预览, 文件类型" + type);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri fileUri;
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                fileUri = FileProvider.getUriForFile(WebViewActivity.this, "com.norvaza.app.fileprovider", file);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            } else {
                                fileUri = Uri.fromFile(file);
                            }
                            intent.setDataAndType(fileUri, type);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "预览, error" + e.toString());
                        e.printStackTrace();
                    }
                } else if(msg.what == 21) {
                    stopDownloadThread();
                    String message = msg.getData().getString("message");
                    Toast.makeText(WebViewActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        // 7秒后隐藏启动图
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLogoView.setVisibility(View.INVISIBLE);
            }
        }, 7000);

        // The launch intent is handled last, after the WebView and its clients are set up.
        // cleanCache is false because the page was just loaded.
        handleIntent(getIntent(), false);
    }

    /**
     * Bound to the main looper, so the network callback in checkAppVersion can post UI work
     * through it.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * A reused activity gets new intents here. Passing true makes an accepted URL load and then
     * reload.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent, true);
    }

    /**
     * Reads the "from" and "url" extras. "Notify" forwards all extras to WebViewSecondActivity.
     * Otherwise only a non-empty URL that passes isAppUrl is loaded. Intents without extras are
     * ignored, and any exception is only logged.
     */
    private void handleIntent(Intent intent, boolean cleanCache) {
        try {
            Bundle intentData = intent.getExtras();
            if(intentData != null) {
                String type = intentData.getString("from");
                String contentUrl = intentData.getString("url");
                Log.e(TAG, "[handleIntent] " + String.valueOf(cleanCache) + ", " + type + ", " + contentUrl);
                if("Notify".equals(type)){
                    Intent pushIntent = new Intent(WebViewActivity.this, WebViewSecondActivity.class);
                    pushIntent.putExtras(intentData);
                    startActivity(pushIntent);
                } else if(!TextUtils.isEmpty(contentUrl) && isAppUrl(contentUrl)){
                    mWebView.loadUrl(contentUrl);
                    if(cleanCache) {
                        mWebView.reload();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "[handleIntent] " + e.getMessage());
        }
    }

    /**
     * Returns true only for http or https URLs whose host equals the host of DEFAULT_APP_URL or of
     * the stored URL, ignoring case. Hosts are compared exactly, so a subdomain of the default
     * host returns false, and so does a URL with no host.
     */
    private boolean isAppUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
            return false;
        }
        if (host.equalsIgnoreCase(Uri.parse(DEFAULT_APP_URL).getHost())) {
            return true;
        }
        String localUrl = (String) SPUtils.getParam(WebViewActivity.this, Global.SP_KEY_APP_URL, "");
        return !TextUtils.isEmpty(localUrl) && host.equalsIgnoreCase(Uri.parse(localUrl).getHost());
    }

    /**
     * Sets a cookie for the portal origin, using MainApplication.versionName as the cookie string.
     */
    public  void syncCookie(){
        // From API 22, CookieManager.flush persists the cookie. Older versions need the
        // CookieSyncManager start, stop and sync calls around setCookie.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().setCookie("https://oa-portal.example", MainApplication.versionName);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager syncManager = CookieSyncManager.createInstance(getApplicationContext());
            syncManager.startSync();
            CookieManager.getInstance().setCookie("https://oa-portal.example", MainApplication.versionName);
            syncManager.stopSync();
            syncManager.sync();
        }
    }
    /**
     * Called from the Handler on both download outcomes. It interrupts the thread and nulls the
     * field so that startDownload accepts the next URL.
     */
    public void stopDownloadThread() {
        if(downloadThread != null) {
            try {
                Log.e(TAG, "下载完成, 销毁线程");
                downloadThread.interrupt();
                downloadThread = null;
            } catch (Exception e) {
                Log.e(TAG, "中断下载线程异常");
                e.printStackTrace();
            }
        }
    }
    /**
     * An empty URL is ignored. Only one download runs at a time, and a second request only gets a
     * toast.
     */
    public void startDownload(String url) {
        if(!TextUtils.isEmpty(url)) {
            Log.e(TAG, "onDownloadStart被调用：下载链接：" + url);
            if(downloadThread != null) {
                Log.e(TAG, "下载中,请稍候");
                Toast.makeText(mActivity,"下载中,请稍候",Toast.LENGTH_SHORT).show();
                return;
            }
            Log.e(TAG, "创建线程, 开始下载");
            Toast.makeText(mActivity,"开始下载…",Toast.LENGTH_SHORT).show();
            downloadThread = new Thread(new DownloadThread(mHandler, url));
            downloadThread.start();
        }
    }
    /**
     * Without storage permission, the URL is kept in downloadUrl and the request uses
     * Global.PERMISSION_STORAGE so that onRequestPermissionsResult can resume it.
     */
    public void onDownload(String url) {
        if(PermissionUtil.getInstance().checkPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            startDownload(url);
        } else {
            downloadUrl = url;
            PermissionUtil.getInstance().showPermissionDialog(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Global.PERMISSION_STORAGE, "'建设集团OA'需要获取存储权限用来下载文件.");
        }
    }

    /**
     * Posts to the UI thread, so callers on any thread can update the icon.
     */
    private void setScanIconVisibility() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mScannerDidMount && "工作台".equals(mWebViewTitle)) {
                    scanImgV.setVisibility(ImageView.VISIBLE);
                } else {
                    scanImgV.setVisibility(ImageView.GONE);
                }
            }
        });
    }


    /**
     * Forces fontScale to 1 before the base context is attached, so the system font size setting
     * does not enlarge the native text.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // 适配系统字体放大
        Configuration configuration = newBase.getResources().getConfiguration();
        configuration.fontScale = 1f;
        Context context = newBase.createConfigurationContext(configuration);
        super.attachBaseContext(context);
    }

    /**
     * The WebView and its JavaScript timers resume and pause with the activity. The mWebView null
     * check matters after onDestroy has cleared the field.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "webview onResume");
        if (mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        if (mWebView != null) {
            Log.i(TAG, "webview onPause");
            mWebView.onPause();
            mWebView.pauseTimers();
        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }


    //监听摇一摇刷新
    private void handleShakeReload(){
        // A shake shows a confirm dialog, and only the positive button reloads the page. The
        // dialog is built when alert is null and reused after that.
        SensorManagerHelper sensorHelper = new SensorManagerHelper(this);
        sensorHelper.setOnShakeListener(() -> {
            if(alert == null){
                builder = new AlertDialog.Builder(mActivity);
                alert = builder.setTitle("提醒")                     // 标题
                        .setMessage("确定要刷新当前H5页面吗")               // 内容
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {   //添加取消
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(mActivity, "开始刷新", Toast.LENGTH_SHORT).show();
                                mWebView.reload();
                            }
                        }).create();             // 创建
            }
            alert.show();
        });
    }
    private void handleDebugSheet(){
        mRlDebugSheet = findViewById(R.id.rlDebugSheet);
        mRlDebugSheet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // uptimeMillis is monotonic, so changes to the wall clock do not affect the
                // interval.
                long nowClickTime = SystemClock.uptimeMillis();
                //连续两次点击的时间差
                long timeInterval = nowClickTime - mLastClickTime;
                mLastClickTime = nowClickTime;
                // mLastClickTime starts at 0, so the first tap always resets the count. Taps at 0,
                // 400, 800 and 1200 ms after that first tap give counts of 0, 1, 2 and 3, and the
                // fourth quick tap opens the tools page. Any gap of 600 ms or more resets the
                // count to 0.
                if (timeInterval < MIN_CLICK_INTERVAL) {
                    // Only a count of exactly 3 opens the page. Further quick taps keep counting
                    // without opening it again until a slow tap resets the count.
                    mSecretNumber++;
                    // 连续快速点击3次进入调试工具页
                    if (3 == mSecretNumber) {
                        try {
                            Intent intent = new Intent(WebViewActivity.this, ToolsActivity.class);
                            // The tools page receives the WebView's current URL under the extra
                            // "currentUrl".
                            intent.putExtra("currentUrl", mWebView.getUrl());
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.i(TAG, e.toString());
                        }
                    }
                } else {
                    mSecretNumber = 0;
                }
            }
        });
    }
    /**
     * Turns on JavaScript, DOM storage, app cache and pinch zoom without on-screen controls, and
     * fixes text zoom at 100. It appends a user agent suffix, turns off file and content URL
     * access, and blocks mixed content.
     */
    private void configSetting(){

        settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);

        settings.setDisplayZoomControls(false);
        //开启DOM storage API功能
        settings.setDomStorageEnabled(true);
        //是否多窗口。如果设置为true，需要覆写WebChromeClient的onCreateWindow()方法
        settings.setSupportMultipleWindows(false);
        //缓存策略LOAD_DEFAULT(默认) LOAD_NO_CACHE（不使用缓存）LOAD_CACHE_ONLY(只读取本地缓存)
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //开启application Cache功能
        settings.setAppCacheEnabled(true);
        //文字缩放百分比，默认为100
        settings.setTextZoom(100);

        String UA = settings.getUserAgentString();
        // The suffix is appended directly to the default user agent with no separating space.
        settings.setUserAgentString(UA + "examplevendor;android-mobile;exampleapp");

        // Together with the two file URL settings below, local file and content pages cannot be
        // loaded or used to reach other origins.
        settings.setAllowFileAccess(false); // 禁止加载本地文件
        settings.setAllowContentAccess(false); // 禁止访问content URL

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        setMixedContentMode(mWebView, "never");
    }

    /**
     * A null value or "never" blocks mixed content, and "always" or "compatibility" pick the
     * matching WebSettings mode. Any other string leaves the setting as it is, and the method does
     * nothing below Lollipop.
     */
    public void setMixedContentMode(WebView webView, String mixedContent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mixedContent == null || "never".equals(mixedContent)) {
                // disable mix content receive
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            } else if ("always".equals(mixedContent)) {
                // enable mix content receive
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            } else if ("compatibility".equals(mixedContent)) {
                // compatibility mode
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }
    }

    /**
     * message must be non-null, because equals is called on it. The three recognised events update
     * the launch image or the scan icon; any other message is only logged.
     */
    public void onWebviewMessage(String message) {
        Log.i(TAG, "[onWebviewMessage] " + message);
        if (message.equals("FirstPageDidMount")) {
            mLogoView.setVisibility(View.INVISIBLE);
        } else if (message.equals("ScannerDidMount")) {
            mScannerDidMount = true;
            setScanIconVisibility();
        } else if (message.equals("Logout")) {
            mScannerDidMount = false;
            setScanIconVisibility();
        }
    }



    AlertDialog.Builder builder = null;

    /**
     * Static holder for the WebViewActivity passed in onCreate, so code without an Activity
     * reference can reach it.
     */
    public static class WebUtil {
        public static WebViewActivity mActivity;

        public static WebViewActivity getActivity() {
            return mActivity;
        }

        public static void setActivity(WebViewActivity mActivity) {
            WebUtil.mActivity = mActivity;
        }
    }

    /**
     * The back key goes back in web history when there is more than one entry. Otherwise it needs
     * a second press within 2000 ms to exit. Example: a press at 10000 shows the toast; a press at
     * 11500 is 1500 ms later and finishes; a press at 12500 instead would show the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack() && WebViewUtils.getBackForwardUrlListSize(mWebView) > 1) {
                goBack();
            } else {
                // mExitTime starts at 0, so the first press without history always shows the
                // toast.
                long cur = System.currentTimeMillis();
                if ((cur - mExitTime) > 2000) {
                    Toast.makeText(WebViewActivity.this, "再按一次退出APP", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                   finish();
                }
            }
            // 如果返回值是true，则直接返回, 不执行父类点击事件
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Besides stepping back, this calls destroy on the bridge object, both from the back button
     * and from the back key.
     */
    public void goBack() {
        mWebView.goBack();

        if (androidToJS != null) {
            androidToJS.destroy();
        }

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Builds a log string such as "[0, -1]". An empty result array leaves just "[".
        String msg = "[";
        for (int i = 0, len = grantResults.length; i < len; i++) {
            if (i == grantResults.length - 1) {
                msg += (grantResults[i] + "]");
            } else {
                msg += (grantResults[i] + ", ");
            }
        }
        Log.i(TAG, "[request permission] requestCode = " + String.valueOf(requestCode) + ", result = " + msg);
        // Only the first result is checked, so a two-permission request that returns [0, -1] takes
        // the granted branch. Storage resumes the kept download, the native camera code opens the
        // scanner, and every other code goes to the bridge.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == Global.PERMISSION_STORAGE) {
                startDownload(downloadUrl);
                downloadUrl = null;
            } else if (requestCode == Global.PERMISSION_CAMERA_NATIVE) {
                Intent intent = new Intent(this, ScannerActivity.class);
                startActivityForResult(intent, Global.RESULT_CODE_SCANNER_NATIVE);
            } else {
                androidToJS.onPermissionGranted(requestCode, permissions, grantResults);
            }
        } else {
            if(requestCode == Global.PERMISSION_STORAGE) {
                Toast.makeText(mActivity,"存储权限被拒绝",Toast.LENGTH_SHORT).show();
            } else {
                androidToJS.onPermissionDenied(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Every activity result goes to the bridge as OK or FAIL, then to ImageUploader, whatever the
     * request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            androidToJS.onActionResultOK(requestCode, data);
        } else {
            androidToJS.onActionResultFAIL(requestCode, data);
        }
        ImageUploader.getInstance(mActivity).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        // Loads a blank page, clears history, detaches the WebView and destroys it. The field is
        // then nulled so that the lifecycle null checks skip it.
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        if (androidToJS != null) {
            androidToJS.destroy();
        }
        super.onDestroy();
    }

    /**
     * Sends the package name, platform and version name to the version check endpoint. The
     * callback may run off the main thread, so the dialog is posted to mainHandler. Any parse
     * error or null field throws inside the try and is only logged.
     */
    private void checkAppVersion() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pack_name",MainApplication.mContext.getPackageName());
        map.put("platform", "android");
        map.put("version_code", AppUtil.versionName(MainApplication.mContext));
        NetUtil.getInstance().syncGet("https://oa-portal.example/sdata/rest/ext/system/config/mobileApp/checkAppVersion", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "error: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    ResponseBody responseBody = response.body();
                    // The body is read once with string(), which consumes it. The responseBody
                    // reference is only used for the null check below.
                    String result = response.body().string();
                    Log.i(TAG, "onResponse: " + result);
                    VerifyResponse resultObj = gson.fromJson(result, VerifyResponse.class);
                    String version = resultObj.getResult().getNewVersion();
                    String skipVersion = (String) SPUtils.getParam(WebViewActivity.this, "SkipVersion", "");
                    // Prompts only when the call succeeded, an update is flagged, both the app URL
                    // and the version are non-empty, and the version differs from the one the user
                    // chose to skip.
                    if( responseBody != null && resultObj.isSucceed() && resultObj.getResult().getIsUpdate() && !resultObj.getResult().getAppUrl().isEmpty() && !version.isEmpty() && !version.equals(skipVersion)){
                        mainHandler.post( () -> {
                            String appUrl = resultObj.getResult().getAppUrl();
                            builder = new AlertDialog.Builder(mActivity);
                            alert = builder.setTitle("提醒")
                                    .setMessage("发现新版本，需要更新吗？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Toast.makeText(mActivity, "去下载APP", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            Uri content_url = Uri.parse(appUrl);
                                            intent.setData(content_url);
                                            WebViewActivity.this.startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            alert.dismiss();
                                        }
                                    })
                                    .setNeutralButton("跳过更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Skipping stores this exact version under
                                            // "SkipVersion". A later, different version prompts
                                            // again.
                                            SPUtils.setParam(WebViewActivity.this, "SkipVersion", version);
                                            alert.dismiss();
                                        }
                                    }).create();             // 创建

                            // The dialog ignores touches outside it and the back key, so only its
                            // three buttons close it.
                            alert.setCanceledOnTouchOutside(false);//使除了dialog以外的地方屏蔽点击
                            alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // Consuming the back key's down event is what keeps the back
                                    // key from closing the dialog.
                                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                        return true;                 //拦截返回键
                                    } else
                                        return false;
                                }
                            });
                            alert.show();
                        });
                    }

                } catch (Exception e) {
                    Log.i(TAG, "checkAppVersion: " + e.toString());
                }
            }
        });
    }
}
