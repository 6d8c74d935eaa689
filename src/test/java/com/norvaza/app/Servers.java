/*
 * Starts throwaway HttpServers on the loopback address and builds URLs to them. It also swaps the
 * OkHttpClient inside the NetUtil singleton by reflection, so the app's network calls reach such a
 * server. pointNetUtilAt builds a rewriting client and installs it through setNetUtilClient.
 * UpdateCheckTest puts a plain client back after each test.
 */
package com.norvaza.app;

import com.norvaza.app.utils.NetUtil;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Servers on this machine for the app to talk to.
 */
public class Servers {

    public static HttpServer serve(String path, HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port; url reads the chosen one back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, handler);
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Sends NetUtil's requests, whatever their host, to 127.0.0.1 at port; returns its client.
     */
    public static OkHttpClient pointNetUtilAt(int port) throws ReflectiveOperationException {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            return chain.proceed(request.newBuilder()
                    .url(request.url().newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build());
        }).build();
        setNetUtilClient(client);
        return client;
    }

    public static void setNetUtilClient(OkHttpClient client) throws ReflectiveOperationException {
        // getDeclaredField throws NoSuchFieldException if NetUtil has no field named client, which
        // fails the calling test.
        Field field = NetUtil.class.getDeclaredField("client");
        field.setAccessible(true);
        field.set(NetUtil.getInstance(), client);
    }
}
