/*
 * Indexes the .js, .html and .css files under the asset folder "website" into a process-wide
 * singleton map, then serves them as asset streams for URLs whose path matches an indexed file.
 * getInstance must run before getLocalFileWithPath, because it sets the asset manager and fills
 * the map that the lookup reads.
 */
package com.norvaza.app;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class LocalResourceManager {
    private static final String TAG = LocalResourceManager.class.getSimpleName();

    private static final LocalResourceManager instance = new LocalResourceManager();


    private AssetManager assetManager;

    private HashMap<String, Object> localResourcePaths;

    private LocalResourceManager() {
    }

    /**
     * Only the first non-null asset manager is kept, but the whole tree is rescanned on every
     * call; repeated puts of the same key leave the map unchanged.
     */
    public static LocalResourceManager getInstance(AssetManager assetManager) {
        if (instance.assetManager == null) {
            instance.assetManager = assetManager;

        }
        if (instance.localResourcePaths == null) {
            instance.localResourcePaths = new HashMap<>();

        }

        instance.makeFilePathsRecursion("website");

        return instance;
    }


    /**
     * Any entry without one of the three suffixes is recursed into as a folder. A listing error is
     * printed and that branch is skipped.
     */
    private void makeFilePathsRecursion(String path) {
        try {
            String[] lists = assetManager.list(path);
            for (int i = 0; i < lists.length; i++) {
                String fileName = lists[i];
                if (checkIsLocalResource(fileName)) {
                    localResourcePaths.put(path + "/" + fileName, "1");
                } else {
                    makeFilePathsRecursion(path + "/" + fileName);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean checkIsLocalResource(String filePath) {
        if (filePath.endsWith(".js") || filePath.endsWith(".html") || filePath.endsWith(".css")) {
            return true;
        }
        return false;
    }


    /**
     * A URL whose path is /js/app.js is looked up as key website/js/app.js, because getPath drops
     * any query. An unindexed path gives null. The CONFIG_SERVER URL maps to the index page and
     * falls back to this lookup if opening fails.
     */
    public InputStream getLocalFileWithPath(String filePath) {

        if (filePath.equals(Global.CONFIG_SERVER)) {
            try {
                return assetManager.open("website/index.html", assetManager.ACCESS_BUFFER);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String fileName = getFilePath(filePath);
        if (localResourcePaths.containsKey("website" + fileName)) {

            try {
                return assetManager.open("website" + fileName, assetManager.ACCESS_BUFFER);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }


    private String getFilePath(String urlStr) {
        String filePath = urlStr;
        try {
            URL url = new URL(urlStr);
            filePath = url.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return filePath;
    }
}
