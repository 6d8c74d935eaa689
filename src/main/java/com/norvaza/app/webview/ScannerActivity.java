/*
 * Screen that runs a ZXing camera view, keeps scanning until one code is decoded, then hands its
 * text back and closes; the camera runs only between onStart and onStop.
 */
package com.norvaza.app.webview;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.norvaza.app.R;

/**
 * Scans a QR code with the camera and returns its text as RESULT_OK with the extra "result". The
 * caller asks for the camera permission before it starts this screen.
 */
public class ScannerActivity extends AppCompatActivity implements QRCodeView.Delegate {
    private static final String TAG = "ScannerActivity-TAG";
    private ZXingView mZXingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        mZXingView = findViewById(R.id.zxingview);
        mZXingView.setDelegate(this);
        // Closing here sets no result, so the caller receives RESULT_CANCELED.
        findViewById(R.id.rlBack).setOnClickListener(v -> finish());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started in onStart and stopped in onStop, so the camera is released whenever the screen
        // is hidden.
        mZXingView.startCamera();
        mZXingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        mZXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the view's own resources; the camera was already stopped in onStop.
        mZXingView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        // The result is set before finish so it reaches the caller; the first decoded code ends
        // the screen.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        Log.i(TAG, "[onCameraAmbientBrightnessChanged] " + isDark);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // A camera error is only logged; the screen stays open without scanning.
        Log.e(TAG, "打开相机出错");
    }
}
