package com.norvaza.app.utils;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NetUtil {
    private static final NetUtil instance = new NetUtil();

    private OkHttpClient client = new OkHttpClient();

    private NetUtil() {
    }

    public static NetUtil getInstance() {
        return instance;
    }

    /**
     * Sends a GET with params as the query and hands the answer to callback on OkHttp's thread.
     * A url that cannot be parsed throws IllegalArgumentException here.
     */
    public void syncGet(String url, Map<String, String> params, Callback callback) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        client.newCall(new Request.Builder().url(builder.build()).get().build()).enqueue(callback);
    }
}
