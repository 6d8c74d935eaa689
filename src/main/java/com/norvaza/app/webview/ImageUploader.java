package com.norvaza.app.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Answers a page's file input: opens the system picker for an image and hands the chosen file, or
 * null on a cancel, to the page's callback.
 */
public class ImageUploader {
    public static final int REQUEST_FILE_CHOOSER = 1003;

    private static final ImageUploader instance = new ImageUploader();

    private Activity mActivity;
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * The picker opens over the activity given last.
     */
    public static ImageUploader getInstance(Activity activity) {
        instance.mActivity = activity;
        return instance;
    }

    public boolean startPhotoPickerIntent(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        mFilePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        try {
            mActivity.startActivityForResult(intent, REQUEST_FILE_CHOOSER);
            return true;
        } catch (ActivityNotFoundException e) {
            mFilePathCallback = null;
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        mFilePathCallback = null;
    }
}
