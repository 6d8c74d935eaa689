/*
 * Shows a consent dialog whose two text links open the user terms and the privacy policy, each in
 * its own dialog holding a read-only WebView. Pressing the positive button stores two consent
 * flags through SPUtils as true and calls mainActivity.excuteNext(). Pressing the negative button
 * stores both flags as false and exits the process. Each of the three dialogs is built on the
 * first call to its show method and cached in a field, so later calls reuse the same instance and
 * its already loaded page. The consent dialog ignores outside taps and the Back key, so it can
 * only be closed with one of its two buttons.
 */
package com.norvaza.app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvaza.app.MainActivity;
import com.norvaza.app.R;
import com.norvaza.app.utils.SPUtils;

public class InitDialog {
    private static final String TAG = "MainActivityTag";
    /**
     * Host activity for every dialog: it supplies the layout inflater and receives excuteNext()
     * once the user consents.
     */
    private MainActivity mainActivity;
    /**
     * Each dialog field stays null until its first show and is then reused for the life of this
     * object.
     */
    private AlertDialog initAlertDialog;
    private AlertDialog protocolDialog;
    private AlertDialog privacyDialog;

    public InitDialog(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void show() {
        // Listeners are attached only while building, so repeated show() calls never add them
        // twice.
        if (initAlertDialog == null) {
            View view = mainActivity.getLayoutInflater().inflate(R.layout.dialog_init, null);

            TextView protocolTextView = view.findViewById(R.id.protocol);
            TextView privacyTextView = view.findViewById(R.id.privacy);
            // Both links share one listener, which tells them apart by view id.
            protocolTextView.setOnClickListener(onClickListener);
            privacyTextView.setOnClickListener(onClickListener);

            initAlertDialog = new AlertDialog.Builder(mainActivity, R.style.InitDialogStyle)
                    .setTitle("隐私协议")
                    .setView(view)
                    .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both flags are written before excuteNext() is called, so they are
                            // already stored while it runs.
                            SPUtils.setParam(mainActivity, "@USER_INIT", true);
                            SPUtils.setParam(mainActivity, "@USER_AGREE", true);
                            mainActivity.excuteNext();
                            initAlertDialog.dismiss();
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On refusal both flags are stored as false, and System.exit(0) then
                            // ends the process instead of letting startup continue.
                            SPUtils.setParam(mainActivity, "@USER_INIT", false);
                            SPUtils.setParam(mainActivity, "@USER_AGREE", false);
                            initAlertDialog.dismiss();
                            System.exit(0);
                        }
                    }).create();
            // Outside taps are ignored, so only the two buttons can close the dialog.
            initAlertDialog.setCanceledOnTouchOutside(false);
            initAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the Back key-down, so the dialog is not cancelled.
                    // Every other key and action returns false and gets normal handling.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        initAlertDialog.show();
    }

    /**
     * Click handler for the two link views. Clicks from any other id match no case and do nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.protocol: {
                    showProtocol();
                    break;
                }
                case R.id.privacy: {
                    showPrivacy();
                    break;
                }
            }
        }
    };

    public void showProtocol() {
        // loadUrl runs only inside this null check, so the page is fetched once. Reopening shows
        // the cached WebView without reloading it.
        if (protocolDialog == null) {
            View view = mainActivity.getLayoutInflater().inflate(R.layout.dialog_protocol, null);

            WebView protocolWebView = view.findViewById(R.id.protocol_WebView);
            String url = "https://app.example/storage_area/appstore/protocol.html";
            initWebView(protocolWebView, url);

            protocolDialog = new AlertDialog.Builder(mainActivity, R.style.InitDialogStyle)
                    .setTitle("用户协议")
                    .setView(view)
                    .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            protocolDialog.dismiss();
                        }
                    }).create();
            // Outside taps are ignored here as well, so only the close button dismisses the
            // dialog.
            protocolDialog.setCanceledOnTouchOutside(false);
        }
        protocolDialog.show();
    }

    public void showPrivacy() {
        // Follows the same build-once-and-cache pattern as showProtocol, using the privacy layout,
        // WebView id and page.
        if (privacyDialog == null) {
            View view = mainActivity.getLayoutInflater().inflate(R.layout.dialog_privacy, null);

            WebView privacyWebView = view.findViewById(R.id.privacy_WebView);
            String url = "https://app.example/storage_area/appstore/privacy.html";
            initWebView(privacyWebView, url);

            privacyDialog = new AlertDialog.Builder(mainActivity, R.style.InitDialogStyle)
                    .setTitle("隐私政策")
                    .setView(view)
                    .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            privacyDialog.dismiss();
                        }
                    }).create();
            privacyDialog.setCanceledOnTouchOutside(false);
        }
        privacyDialog.show();
    }

    /**
     * Applies the settings before loadUrl, so the first load already uses them. JavaScript, DOM
     * storage, zoom controls and multiple windows are turned off, the cache mode is default and
     * text scale is fixed at 100 percent.
     */
    private void initWebView(WebView webView, String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setTextZoom(100);
        webView.loadUrl(url);
    }
}
