/*
 * Removes all cookies, flushing that to storage, drops all web storage data, then deletes the
 * contents of the internal and external cache folders while keeping the folders themselves.
 */
package com.norvaza.app.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import java.io.File;

public class CacheUtils {

    /**
     * Removes the cookies, the web storage and the files in the internal and external cache
     * folders.
     */
    public static void clearAllCache(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        WebStorage.getInstance().deleteAllData();
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * Children are deleted before their folder, since File.delete removes only empty folders; a
     * plain file or a null folder lists null, which ends the recursion.
     */
    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }
}
