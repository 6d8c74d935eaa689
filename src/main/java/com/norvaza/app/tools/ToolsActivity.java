/*
 * Tools screen built on BaseToolsActivity's navigation bar, showing the URL passed in the
 * "currentUrl" extra and MainApplication.versionName. It offers three actions: copy that URL to
 * the clipboard, open ReplaceUrlActivity for a result, or clear cookies and cache and return to
 * WebViewActivity. onActivityResult stores the URL returned from ReplaceUrlActivity under
 * Global.SP_KEY_APP_URL and asks the user to restart the app.
 */
package com.norvaza.app.tools;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvaza.app.Global;
import com.norvaza.app.MainApplication;
import com.norvaza.app.R;
import com.norvaza.app.WebViewActivity;
import com.norvaza.app.utils.CacheUtils;
import com.norvaza.app.utils.SPUtils;
import com.norvaza.app.utils.WebViewUtils;

public class ToolsActivity extends BaseToolsActivity {
    private LinearLayout current,replace,clear;
    private Activity mActivity;
    private TextView urlText,versionName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        mActivity = this;
        // Must come after setContentView because initActionBar finds its views in this layout; the
        // non-empty title makes the bar visible.
        initActionBar("辅助工具");

        replace = findViewById(R.id.replaceUrl);
        current = findViewById(R.id.currentUrl);
        clear = findViewById(R.id.clearCache);
        urlText = findViewById(R.id.urlText);
        versionName = findViewById(R.id.versionName);

        // The value is null if the caller passed no extra, and it is shown and copied as is; it is
        // final so the click listeners can capture it.
        final String currentUrl = getIntent().getStringExtra("currentUrl");

        urlText.setText(currentUrl);

        replace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到应用更换界面
                Intent intent = new Intent(ToolsActivity.this, ReplaceUrlActivity.class);
                startActivityForResult(intent, REQUEST_REPLACE_URL);
            }
        });

        current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WebViewUtils.getSDKVersionNumber() >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager myClipboard = (ClipboardManager)getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
                    myClipboard.setText(currentUrl);
                } else {
                    android.content.ClipboardManager myClipboard = (android.content.ClipboardManager)getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText(null, currentUrl);
                    myClipboard.setPrimaryClip(clipData);
                }
                Toast.makeText(ToolsActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If clearing throws, the exception is only printed and neither the toast nor
                    // the navigation happens.
                    CacheUtils.clearAllCache(mActivity);
                    Toast.makeText(ToolsActivity.this, "已清除Cookies和缓存", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mActivity, WebViewActivity.class);
                    // CLEAR_TOP removes activities above an existing WebViewActivity in the task,
                    // this screen included, and NEW_TASK lets the start proceed from this
                    // activity's own context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        versionName.setText(MainApplication.versionName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with REQUEST_REPLACE_URL is handled; leaving ReplaceUrlActivity by back
        // yields RESULT_CANCELED and nothing happens.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_REPLACE_URL) {
                String url = data.getStringExtra("url");
                Log.i("WebViewActivity-TAG", "DToolsActivity = " + url);
                // ReplaceUrlActivity has already saved this value under the same key, so this
                // write stores it again; the new URL is not applied to the running web view here,
                // hence the restart prompt.
                SPUtils.setParam(this, Global.SP_KEY_APP_URL, url);
                Toast.makeText(this, "新应用URL已保存，请退出重新打开APP", Toast.LENGTH_LONG).show();
            }
        }
    }
}
