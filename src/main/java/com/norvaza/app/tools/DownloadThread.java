/*
 * Downloads one URL into the Download folder of external storage and reports the outcome to the
 * handler. run first builds a file name from the last path segment of the decoded URL with a
 * timestamp inserted before the extension. It then opens an HttpURLConnection on the undecoded URL
 * and copies the body in 1024-byte chunks. Its finally block closes both streams and sends the
 * single result message, so the handler hears back whether the download succeeded, storage was
 * missing or an exception was thrown.
 */
package com.norvaza.app.tools;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 进行文件下载的线程
 */
public class DownloadThread implements Runnable {
    private final Handler handler;
    private final String dlUrl;
    private final static String TAG = "WebViewActivity-TAG";

    /**
     * handler receives exactly one message when run ends. It has what 20 and the saved path, or
     * what 21 and the error text, under the key "message".
     */
    public DownloadThread(Handler handler, String url) {
        Log.e(TAG, "初始化下载 " + url);
        dlUrl = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        String decodedUrl;
        try {
            // The URL is percent-decoded for naming only; the connection uses it as given. If
            // decoding throws, the raw URL is used.
            decodedUrl = URLDecoder.decode(dlUrl, "UTF-8");
        } catch (Exception e) {
            decodedUrl = dlUrl;
        }

        String fileName;
        try {
            // Without any "/", lastIndexOf gives -1 and substring throws, landing in the catch
            // below; the dot search uses the last dot, so "a.tar.gz" splits into "a.tar" and
            // ".gz".
            String lastSegment = decodedUrl.substring(decodedUrl.lastIndexOf("/"));
            String name = lastSegment.replace("/", "");
            //文件名部分，不带扩展名
            String baseName = name.substring(0, name.lastIndexOf("."));
            //《后缀名》部分
            String extension = name.substring(name.lastIndexOf("."));
            //当前时间戳
            Date date = new Date();
            // The pattern uses only digits, dashes and one underscore, so the stamp adds no path
            // separators or colons to the name.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd_HH-mm-ss");
            String timestamp = sdf.format(date);
            //拼接得到新的文件名即下载后文件的名字
            fileName = baseName + "_" + timestamp + extension;
        } catch (Exception e) {
            // A segment without a dot makes substring throw, so the segment itself becomes the
            // name.
            fileName = decodedUrl.substring(decodedUrl.lastIndexOf("/") + 1);
            Log.e(TAG, "下载 exception 0: " + e.toString());
        }

        Log.e(TAG, "开始下载~~~~~" + decodedUrl);
        // Message and bundle are created before the try so the finally block can always send them;
        // success sets what 20, missing storage and any Exception set what 21.
        Message message = new Message();
        Bundle bundle = new Bundle();
        // 初始化属性，设置为空
        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL url = new URL(dlUrl);
            // 获得连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 表明可以读取; output stays off, since it would turn the GET into a POST
            conn.setDoInput(true);
            conn.setDoOutput(false);
            // 获得连接的输入流
            in = conn.getInputStream();

            // 如果SD卡可写，将读取文件输出到本地
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Log.e(TAG, "SD卡可写");
                // The Download directory is not created here; if it is missing, FileOutputStream
                // throws and the catch reports what 21.
                String downloadDir = Environment.getExternalStorageDirectory()
                        .getPath() + "/Download/";
                String filePath = downloadDir + fileName;
                File file = new File(filePath);
                // Both paths are resolved canonically, and the file must lie under the directory,
                // so a name such as ".." or one leading through a symbolic link outside it throws
                // IOException and is reported as what 21 before anything is written.
                String dirPath = new File(downloadDir).getCanonicalPath() + File.separator;
                if (!file.getCanonicalPath().startsWith(dirPath)) {
                    throw new IOException("文件名无效: " + fileName);
                }
                out = new FileOutputStream(file);
                // The second argument false grants read permission to all users rather than only
                // the owner; the returned success flag is ignored.
                file.setReadable(true, false);
                byte buffer[] = new byte[1024];
                int len;
                Log.e(TAG, "开始下载, 地址: " + filePath);
                // read returns -1 at end of stream, and only len bytes are written each pass
                // because the last read usually fills less than the 1024-byte buffer.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }

                Log.e(TAG, "下载完毕~~~~");
                message.what = 20;
                bundle.putString("message", filePath);
            } else {
                Log.e(TAG, "SD卡不存在或者不可读写");
                message.what = 21;
                bundle.putString("message", "下载失败:" + "SD卡不存在或者不可读写");
            }
        } catch (Exception e) {
            message.what = 21;
            bundle.putString("message", "下载失败:" + e.toString());
            Log.e(TAG, "下载 exception 1: " + e.toString());
            e.printStackTrace();
        } finally {
            Log.e(TAG, "执行完毕");
            // Each stream is closed in its own try so a failure closing the input still lets the
            // output close; close errors are only logged and never change what.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "下载 exception 2: " + e.toString());
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "下载 exception 3: " + e.toString());
                e.printStackTrace();
            }
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }
}
