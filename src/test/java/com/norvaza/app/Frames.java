/*
 * Builds NV21 camera preview frames sized to the preview size of the camera a QRCodeView opened,
 * and hands them to that camera's preview callback through Robolectric's shadow. The camera is
 * read from the view's private mCamera field by reflection, so the view must already have opened
 * its camera before any method here is called. qr starts from a bright flat frame and darkens the
 * luminance of every pixel the encoded code sets.
 */
package com.norvaza.app;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Camera preview frames (NV21) fed to a QR code view through the camera it opened.
 */
public class Frames {

    public static void feed(QRCodeView view, byte[] frame) throws ReflectiveOperationException {
        // Robolectric's shadow calls the preview callback the view registered, as the camera would
        // for a real frame.
        shadowOf(camera(view)).invokePreviewCallback(frame);
        // Work the callback posted to the main looper runs before feed returns.
        Screen.idle();
    }

    private static Camera camera(QRCodeView view) throws ReflectiveOperationException {
        Field field = QRCodeView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(view);
    }

    private static Camera.Size size(QRCodeView view) throws ReflectiveOperationException {
        return camera(view).getParameters().getPreviewSize();
    }

    /**
     * A frame of one luminance, 0 black to 255 white.
     */
    public static byte[] flat(QRCodeView view, int luminance) throws ReflectiveOperationException {
        Camera.Size size = size(view);
        // NV21 holds width*height luminance bytes followed by half as many interleaved chroma
        // bytes: a 640x480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) luminance);
        // 128 is the neutral chroma value, so the frame stays grey at the given luminance instead
        // of tinted.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        return frame;
    }

    /**
     * A bright frame showing a QR code of text.
     */
    public static byte[] qr(QRCodeView view, String text) throws Exception {
        Camera.Size size = size(view);
        byte[] frame = flat(view, 230);
        // The writer scales the code to fill the whole preview size, so the bit matrix lines up
        // pixel for pixel with the luminance plane.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                if (code.get(x, y)) {
                    // Only the luminance plane is written: dark modules become 0 on the 230
                    // background, and the chroma stays neutral.
                    frame[y * size.width + x] = 0;
                }
            }
        }
        return frame;
    }
}
