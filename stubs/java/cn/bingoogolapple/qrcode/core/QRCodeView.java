/*
 * Stand-in for the BGA QR code view's QRCodeView. It opens the camera, takes its preview frames,
 * reports when the scene turns dark or bright again, and hands each frame to the subclass's
 * decoder while spotting is on; the first decoded text goes to the delegate.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback {
    /**
     * Mean luminance of a frame, 0 to 255, below which the scene counts as dark.
     */
    private static final int DARK_LUMINANCE = 60;

    private final ScanBoxView mScanBoxView;
    private Delegate mDelegate;
    private Camera mCamera;
    private boolean mSpotting;
    private Boolean mDark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.setVisibility(GONE);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (RuntimeException e) {
            mCamera = null;
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    public void stopCamera() {
        mSpotting = false;
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void startSpotAndShowRect() {
        mSpotting = true;
        mScanBoxView.setVisibility(VISIBLE);
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mDelegate == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int pixels = size.width * size.height;
        long sum = 0;
        for (int i = 0; i < pixels; i++) {
            sum += data[i] & 0xFF;
        }
        boolean dark = sum / pixels < DARK_LUMINANCE;
        if (mDark == null || mDark != dark) {
            mDark = dark;
            mDelegate.onCameraAmbientBrightnessChanged(dark);
        }
        if (mSpotting) {
            String result = processData(data, size.width, size.height);
            if (result != null) {
                mSpotting = false;
                mDelegate.onScanQRCodeSuccess(result);
            }
        }
    }

    /**
     * Decodes an NV21 preview frame, or returns null when it holds no code.
     */
    protected abstract String processData(byte[] data, int width, int height);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
