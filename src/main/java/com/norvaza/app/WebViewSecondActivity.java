/*
 * Hosts one WebView that loads the page named by the launching intent's "url" extra, answers some
 * requests from bundled assets through LocalResourceManager, and lets page scripts call native
 * code through an AndroidToJS object registered as "nativeModule". onCreate finds the views first,
 * then wires the debug tap area, shake-to-reload, settings, the first load and the client
 * callbacks, since most later steps use the views initView looks up. A download started by the
 * page passes a storage permission check, runs on a background DownloadThread that reports to
 * mHandler with codes 20 and 21, and the saved file is then opened with an ACTION_VIEW intent.
 * Permission and activity results go either to that download path or to androidToJS. The static
 * WebUtil holds the instance most recently created, for code outside the activity.
 */
package com.norvaza.app;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.os.Message;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;

import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.norvaza.app.tools.DownloadThread;
import com.norvaza.app.tools.ToolsActivity;
import com.norvaza.app.utils.PermissionUtil;
import com.norvaza.app.utils.SensorManagerHelper;
import com.norvaza.app.utils.WebViewUtils;
import com.norvaza.app.webview.AndroidToJS;
import com.norvaza.app.webview.ImageUploader;

import java.io.File;
import java.io.InputStream;

public class WebViewSecondActivity extends AppCompatActivity {

    public static final String DEFAULT_APP_URL = "https://oa.example/application/firstpage/9018291f-2aa6-62f4-1d0b-a424e8ba5ce1";

    private static final String TAG = "WebViewActivity-TAG2";

    /**
     * Non-null while a download is running; startDownload refuses a second download until
     * stopDownloadThread clears this from the handler.
     */
    private Thread downloadThread;

    WebView mWebView;

    private ContentLoadingProgressBar mProgressBar;
    private RelativeLayout mRlDebugSheet;
    private RelativeLayout mRlLoading;
    /**
     * Number of consecutive quick taps on the debug area, compared with 3 in handleDebugSheet.
     */
    private int mSecretNumber;
    /**
     * Uptime in milliseconds of the previous debug-area tap; it starts at 0.
     */
    private long mLastClickTime;
    public final String TO_JAVASCRIPT_PREFIX = "javascript:onAppActionDidComplete('%s')"; // 回调JS， 执行 onAppActionDidComplete
    /**
     * URL kept while the storage permission request is pending; onRequestPermissionsResult
     * downloads it and then clears it.
     */
    private String downloadUrl;

    /**
     * Built on the first shake and reused for every later shake.
     */
    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;
    Activity mActivity;

    /**
     * Milliseconds; taps closer together than this count toward the debug sequence.
     */
    private static final long MIN_CLICK_INTERVAL = 600;
    private RelativeLayout mRlBack;
    private ConstraintLayout mNavBar;
    private TextView mTvTitle;
    private WebSettings settings;

    private LocalResourceManager resourceManager;
    private ConstraintLayout mClError;

    private AndroidToJS androidToJS;
    private AssetManager assetManager;
    private ImageView mIvLoading;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_second);

        mActivity = this;
        initView();

        assetManager = getAssets();
        // Used by shouldInterceptRequest to answer requests from bundled assets.
        resourceManager = LocalResourceManager.getInstance(assetManager);

        // The animated loading image is decoded from the asset once and set on mIvLoading at every
        // page start.
        AssetStreamLoader loader = new AssetStreamLoader(mActivity, "loading.png");
        APNGDrawable apngDrawable = new APNGDrawable(loader);

        handleDebugSheet();
        handleShakeReload();
        configSetting();
        // First load, so no extra reload is needed.
        handleIntent(getIntent(), false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection of page content is on only in debug builds.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        WebUtil.setActivity(this);
        androidToJS = new AndroidToJS(this, mWebView);
        // Page scripts reach the bridge under the name "nativeModule".
        mWebView.addJavascriptInterface(androidToJS, "nativeModule");

        mWebView.setWebViewClient(new WebViewClient() {

            // Set at each page start and read at page finish to log the load time.
            private long startTime;

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                view.getUrl();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "[shouldOverrideUrlLoading] " + url);
                // URLs with no scheme, or a scheme starting with "http" (so both http and https),
                // stay in the WebView; any other scheme, such as tel or mailto, goes to the
                // system.
                String scheme = Uri.parse(url).getScheme();
                if (TextUtils.isEmpty(scheme) || scheme.startsWith("http")) {
                    // A null hit-test result is treated as a redirect, and returning true stops
                    // the WebView from loading that URL.
                    WebView.HitTestResult result = view.getHitTestResult();
                    // 如果是重定向则判断是否需要拦截
                    if (!TextUtils.isEmpty(url) && result == null) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException n) {
                    Toast.makeText(mActivity, "应用不存在", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Returning true from finally means a non-http URL is never loaded in the
                    // WebView, whether or not an app accepted it.
                    return true;
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Null means there is no bundled copy for this URL, so the network request goes
                // ahead.
                InputStream localResource = resourceManager.getLocalFileWithPath(url);

                if (localResource == null) {
                    // Not a local resource, continue processing as normal
                    return super.shouldInterceptRequest(view, request);
                } else {
                    // Serve the local resource
                    String mimeType = "text/html";
                    // The type is picked by substring, so "app.css?v=2" is served as text/css, and
                    // anything containing neither ".js" nor ".css" is served as text/html.
                    if (url.contains(".js")) {
                        mimeType = "application/javascript";
                    } else if (url.contains(".css")) {
                        mimeType = "text/css";
                    }
                    return new WebResourceResponse(mimeType, "utf-8", localResource);
                }
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i(TAG, "开始加载了:" + url);
                startTime = System.currentTimeMillis();
                // Each new load hides the error panel left by an earlier failure.
                mClError.setVisibility(View.INVISIBLE);
                mWebView.setVisibility(View.VISIBLE);
                mIvLoading.setImageDrawable(apngDrawable);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, String.format("结束加载了, 网页加载时间 %d ms", (System.currentTimeMillis() - startTime)));
                mRlLoading.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.i(TAG, "onReceivedError: " + errorCode + "==" + description + "==" + failingUrl);
                // From API 23 on, the request-based overload below handles errors, so this
                // overload only switches views on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                mClError.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.INVISIBLE);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.i(TAG, "onReceivedError:2 " + error.getErrorCode() + ", " + error.getDescription());
                // Only a failure of the page itself shows the error panel; failed images, scripts
                // and other sub-resources are just logged.
                if (request.isForMainFrame()) {
                    mClError.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.INVISIBLE);

                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles that match the web URL pattern are not shown, so the bar keeps its
                // previous text.
                if (!Patterns.WEB_URL.matcher(title).matches()) {
                    mTvTitle.setText(title);
                }
			}

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // The picker result comes back through onActivityResult, which passes it on to
                // ImageUploader.
                return ImageUploader
                        .getInstance(mActivity)
                        .startPhotoPickerIntent(filePathCallback,fileChooserParams);
            }

        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Every page-started download goes through the permission check in onDownload.
                onDownload(url);
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passing true makes handleIntent reload after loading the new URL.
        handleIntent(intent, true);
    }

    private void handleIntent(Intent intent, boolean reload) {
        // 从Intent获取应用内部路径
        String url = intent.getExtras().getString("url");
        String url2 = intent.getStringExtra("url");
        Log.e(TAG, "[handleIntent] " + url + ", " + url2);
        // The URL comes only from the "url" string extra.
        mWebView.loadUrl(url2);

        if (reload) {
            mWebView.reload();
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // The scale is forced to 1 so the system font size setting does not change layout;
        // setTextZoom(100) does the same for page text.
        configuration.fontScale = 1f; // 小、中、大、超大分别对应0.85\1 \1.15\1.3
        //获取新的上下文
        Context newContext = context.createConfigurationContext(configuration);
        super.attachBaseContext(newContext);
    }

    public void stopDownloadThread() {
        if (downloadThread != null) {
            try {
                Log.e(TAG, "下载完成, 销毁线程");
                // Interrupting and clearing the field lets startDownload accept the next download.
                downloadThread.interrupt();
                downloadThread = null;
            } catch (Exception e) {
                Log.e(TAG, "中断下载线程异常");
                e.printStackTrace();
            }
        }
    }

    public void startDownload(String url) {
        if (!TextUtils.isEmpty(url)) {

            Log.e(TAG, "onDownloadStart被调用：下载链接：" + url);
            // Only one download may run at a time; later requests get a toast until the current
            // one reports back.
            if (downloadThread != null) {
                Log.e(TAG, "下载中,请稍候");
                Toast.makeText(mActivity, "下载中,请稍候", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.e(TAG, "创建线程, 开始下载");
            Toast.makeText(mActivity, "开始下载…", Toast.LENGTH_SHORT).show();
            // DownloadThread receives mHandler and reports success or failure as messages to it.
            downloadThread = new Thread(new DownloadThread(mHandler, url));
            downloadThread.start();
        }
    }

    public void onDownload(final String url) {
        final String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // When permission is already granted the download starts at once; otherwise the URL is
        // stored and the download resumes in onRequestPermissionsResult.
        boolean result = PermissionUtil.getInstance().checkPermissions(mActivity, permissions);
        if (result) {
            startDownload(url);
            return;
        }

        this.downloadUrl = url;
        PermissionUtil
                .getInstance()
                .showPermissionDialog(mActivity, permissions, Global.PERMISSION_STORAGE, "'建设集团OA'需要获取存储权限用来下载文件.");
    }

    private void initView() {
        mWebView = findViewById(R.id.webView);
        mRlLoading = findViewById(R.id.rlLoading);
        mIvLoading = findViewById(R.id.ivLoading);
        mNavBar = findViewById(R.id.navBar);
        mTvTitle = findViewById(R.id.tvTitle);
        mClError = findViewById(R.id.clError);
        mRlBack = findViewById(R.id.rlBack);

        mNavBar.setVisibility(View.VISIBLE);
        mRlBack.setVisibility(View.VISIBLE);

        // The back button follows the same history rules as the hardware back key.
        mRlBack.setOnClickListener(view -> goBack());
        // Tapping the error panel retries the current page.
        mClError.setOnClickListener(view -> mWebView.reload());
    }

    private void configSetting() {
        settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);
        // With multiple windows off, links that ask for a new window open in this same WebView.
        settings.setSupportMultipleWindows(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setTextZoom(100);
        String userAgent = settings.getUserAgentString();
        // The suffix is appended with no separator, so a default agent ending in "Safari/537.36"
        // becomes "Safari/537.36smartdaten;android-mobile;norvaza".
        settings.setUserAgentString(userAgent+"smartdaten;android-mobile;norvaza");

        // Pages cannot load file: or content: URLs.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        // never, always, compatibility
        setMixedContentMode(mWebView, "never");
    }

    /**
     * Null or "never" blocks http content on https pages, "always" allows it, and any other string
     * leaves the setting as it was; below Lollipop nothing changes.
     */
    public void setMixedContentMode(WebView webView, String mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mode == null || "never".equals(mode)) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            } else if ("always".equals(mode)) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            } else if ("compatibility".equals(mode)) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }
    }

    // 处理摇晃刷新
    private void handleShakeReload() {
        SensorManagerHelper sensorManagerHelper = new SensorManagerHelper(this);
        sensorManagerHelper.setOnShakeListener(() -> {
            // The negative button has an empty handler, so it just closes the dialog.
            if (alert == null) {
                builder = new AlertDialog.Builder(mActivity);
                alert = builder.setTitle("提醒")
                        .setMessage("确定要刷新当前H5页面吗")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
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
                        }).create();
            }
            // The same dialog is shown again on each shake.
            alert.show();
        });
    }

    // 快速连续点击三次打开调试工具页
    private void handleDebugSheet() {
        mRlDebugSheet = findViewById(R.id.rlDebugSheet);
        mRlDebugSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace: the first tap is long after mLastClickTime 0, so the count resets to 0;
                // three more taps each under 600 ms apart raise it to 1, 2 and 3, and the tools
                // page opens on that fourth tap.
                long currentClickTime = SystemClock.uptimeMillis();
                long elapseTime = currentClickTime - mLastClickTime;
                mLastClickTime = currentClickTime;
                // 如果当前间隔时间小于最小间隔时间
                if (elapseTime < MIN_CLICK_INTERVAL) {
                    ++mSecretNumber;
                } else {
                    mSecretNumber = 0;
                }

                // A fifth quick tap makes the count 4 and does not open the page again until a
                // slow tap resets it.
                if (3 == mSecretNumber) {
                    try {
                        Intent intent = new Intent(WebViewSecondActivity.this, ToolsActivity.class);
                        // The tools page receives the URL now shown.
                        intent.putExtra("currentUrl", mWebView.getUrl());
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.i(TAG, e.toString());
                    }
                }

            }
        });
    }

    // 处理js 发送到原生的消息
    public void onWebviewMessage(String message) {
        // Messages from the page are only logged here.
        Log.i("AndroidToJS-TAG", "[onMessage] " + message);
    }

    public void goBack() {
        // 有可返回的历史页面时返回上一页， 否则关闭页面
        if (mWebView.canGoBack() && WebViewUtils.getBackForwardUrlListSize(mWebView) > 1) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "webview onResume");
        // The null check covers calls after onDestroy has released the WebView.
        if (mWebView != null) {
            mWebView.onResume();
            // Timers are resumed and paused for every WebView in the process, not just this one.
            mWebView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // 20: 下载成功, 21: 下载失败
            if (message.what == 20) {
                // The thread is cleared before the file is opened, so a new download can start
                // even if opening fails.
                stopDownloadThread();
                try {
                    String filePath = message.getData().getString("message");
                    Toast.makeText(WebViewSecondActivity.this, filePath, Toast.LENGTH_LONG).show();
                    final File file = new File(filePath);

                    Log.e(TAG, "预览, 文件是否存在" + file.exists());

                    if (file.exists()) {
                        // For "/x/Report.PDF" the extension "PDF" is lowercased to "pdf" and gives
                        // "application/pdf"; an unknown extension gives a null type.
                        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(filePath);
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());

                        Log.e(TAG, "预览, 文件类型" + mimeType);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        final Uri fileUri;

                        // From Android N on, a file: URI in an intent throws, so a FileProvider
                        // content URI with read and write grants is used; the authority must match
                        // the provider declared for the app.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(WebViewSecondActivity.this, "com.norvaza.app.fileprovider", file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            fileUri = Uri.fromFile(file);
                        }

                        intent.setDataAndType(fileUri, mimeType);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "预览, error" + e.toString());
                    e.printStackTrace();
                }
            } else if (message.what == 21) {
                stopDownloadThread();
                Bundle bundle = message.getData();
                String msg = bundle.getString("message");
                Toast.makeText(WebViewSecondActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    });

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Builds a log string, for example results {0, -1} give "[0, -1]"; with no results it
        // stays "[".
        int length = grantResults.length;
        String s = "[";
        for (int i = 0; i < length; i++) {
            if (i == length - 1) {
                s = s + grantResults[i] + "]";
            } else {
                s = s + grantResults[i] + ", ";
            }
        }

        Log.i(TAG, "[request permission] requestCode = " + requestCode + ", result = " + s);
        // Only the first result is checked, so with several permissions the others do not decide
        // the branch.
        if (length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 权限成功
            if (requestCode == Global.PERMISSION_STORAGE) {
                Log.i(TAG, "[request permission] requestCode 111");
                // Continues the download that onDownload held back while asking for permission.
                startDownload(downloadUrl);

                downloadUrl = null;
            } else {
                Log.i(TAG, "[request permission] requestCode 222");
                // Webview 后， 需要传递权限请求的结果
                androidToJS.onPermissionGranted(requestCode, permissions, grantResults);
            }
        } else { // 权限拒绝
            if (requestCode == Global.PERMISSION_STORAGE) {
                Log.i(TAG, "[request permission] requestCode 333");
                Toast.makeText(mActivity, "存储权限被拒绝", Toast.LENGTH_SHORT).show();
            } else {
                Log.i(TAG, "[request permission] requestCode 444");
                // Webview 后， 需要传递权限请求的结果
                androidToJS.onPermissionDenied(requestCode, permissions, grantResults);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Every result is passed to androidToJS whatever its request code, and then also to
            // ImageUploader.
            androidToJS.onActionResultOK(requestCode, data);
        } else {
            androidToJS.onActionResultFAIL(requestCode, data);
        }
        ImageUploader.getInstance(mActivity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Teardown order matters: clear the content and history, detach the view from its parent,
        // destroy it, then null it so the lifecycle checks skip it.
        if (mWebView != null) {
            // 加载空内容
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            // 清除历史记录
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }

        if (null != androidToJS) {
            // Lets the bridge release what it holds before the activity finishes.
            androidToJS.destroy();
        }

        super.onDestroy();
    }

    /**
     * Static holder for the activity; onCreate stores the current instance, and each new instance
     * replaces the one before.
     */
    public static class WebUtil {
        public static WebViewSecondActivity mActivity;

        static public WebViewSecondActivity getActivity() {
            return mActivity;
        }

        public static void setActivity(WebViewSecondActivity activity) {
            mActivity = activity;
        }
    }

}
