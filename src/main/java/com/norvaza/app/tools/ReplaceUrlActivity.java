/*
 * Lets the user choose a new app URL, either by scanning a QR code with ZXingView or by typing it
 * into an input panel. Both routes end in backWithResult, which stores a non-empty URL under
 * Global.SP_KEY_APP_URL and returns it to the caller under extra "url" with RESULT_OK. The camera
 * follows the activity lifecycle: onStart requests camera permission and starts spotting, onStop
 * stops the camera and onDestroy releases the scanner view.
 */
package com.norvaza.app.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.norvaza.app.Global;
import com.norvaza.app.R;
import com.norvaza.app.utils.SPUtils;

import java.util.List;

public class ReplaceUrlActivity extends AppCompatActivity implements QRCodeView.Delegate {
    /**
     * The tag is taken from ToolsActivity, so this screen's log lines appear under
     * "ToolsActivity".
     */
    private final static String TAG = ToolsActivity.class.getSimpleName();
    private EditText mInput;
    private LinearLayout mLlInput;
    private AppCompatButton mBtnInput;
    private AppCompatButton mBtnCancel;
    private AppCompatButton mBtnConfirm;
    private RelativeLayout rlBack;

    private ZXingView mZXingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_url);

        initView();
    }

    private void initView() {
        mZXingView = findViewById(R.id.zxingview);
        mZXingView.setDelegate(this);
        mBtnInput = findViewById(R.id.btnInput);
        mLlInput = findViewById(R.id.llInput);
        mInput = findViewById(R.id.input);
        mBtnCancel = findViewById(R.id.btnCancel);
        mBtnConfirm = findViewById(R.id.btnConfirm);

        // The input button hides the scanner with INVISIBLE, which keeps its layout space, and
        // shows the input panel; the cancel button swaps them back.
        mBtnInput.setOnClickListener(v -> {
            mZXingView.setVisibility(View.INVISIBLE);
            mLlInput.setVisibility(View.VISIBLE);
        });
        mBtnCancel.setOnClickListener(v -> {
            mZXingView.setVisibility(View.VISIBLE);
            mLlInput.setVisibility(View.INVISIBLE);
        });
        mBtnConfirm.setOnClickListener(v -> {
            // The text is passed untrimmed, so whitespace-only input is not empty to
            // TextUtils.isEmpty and would be saved.
            String url = mInput.getText().toString();
            backWithResult(url);
        });

        rlBack = findViewById(R.id.rlBack);
        rlBack.setOnClickListener(v -> finish());
    }
    public void backWithResult(String url) {
        // On null or empty input only a toast appears; no result is set and the activity stays
        // open, so the user can retry.
        if(TextUtils.isEmpty(url)) {
            Toast.makeText(this, "应用地址不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // 保存
            SPUtils.setParam(this, Global.SP_KEY_APP_URL, url);

            Intent intent = new Intent();
            intent.putExtra("url", url);
            // The caller reads the URL back from the "url" extra; ToolsActivity matches it with
            // REQUEST_REPLACE_URL.
            this.setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The request is asynchronous: startCamera runs only inside the callback once CAMERA is
        // granted, and if it is denied the camera is never started and nothing is shown beyond the
        // log line; each onStart asks again.
        PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        Log.i(TAG, "onResult: "+allGranted);
                        if (allGranted) {
                            mZXingView.startCamera();
                        }
                    }
                });

        // Called right after the request is issued, before the permission result arrives and
        // before the camera is started by the callback.
        mZXingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // Stopping here pairs with onStart, so leaving and returning to the screen re-requests
        // permission and restarts the camera.
        mZXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // finish inside backWithResult does not end this method, so the device still vibrates for
        // 200 ms after a successful scan; an empty decoded result only toasts and keeps scanning.
        backWithResult(result);
        vibrate();
    }

    /**
     * 摄像头环境亮度发生变化
     * @param isDark
     */
    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // The dark warning is appended once, and the contains check stops repeated dark callbacks
        // from stacking it; when light returns, the text is cut at the warning. Example: tip "T"
        // becomes "T\n…" when dark, stays so on a second dark callback and returns to "T" when
        // light.
        String tipText = mZXingView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mZXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    /**
     * 打开摄像头出错
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        // The error is only logged; the screen stays open and manual input remains available.
        Log.e(TAG, "打开相机出错");
    }
}
