/*
 * Sends JSON POSTs through one shared OkHttpClient and hands each answer to the caller's Handler,
 * tagged with the caller's what. The request runs on OkHttp's threads; the Handler delivers the
 * Message on its own looper's thread.
 */
package com.fenrinix.autorescue.utils;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * JSON posts. The answer reaches the given Handler as a Message with the caller's what and the
 * response body text as obj; a failed request sends {"code":0,"msg":"网络错误"} instead.
 */
public class HttpUtils {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final String NETWORK_ERROR = "{\"code\":0,\"msg\":\"网络错误\"}";
    private static HttpUtils instance;

    private final OkHttpClient client = new OkHttpClient();

    /**
     * synchronized so concurrent first calls still make one instance and one client.
     */
    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    public void postJson(String url, String json, int what, Handler handler) {
        postJsonWithHeader(url, json, what, null, handler);
    }

    /**
     * Posts json with the token as the "token" header (left out when null).
     */
    public void postJsonWithHeader(String url, String json, int what, String token, Handler handler) {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(json, JSON));
        if (token != null) {
            builder.header("token", token);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No connection, a timeout and the like end here with the fixed error JSON, so
                // each call yields one message either way.
                send(handler, what, NETWORK_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // The body is passed on whatever the HTTP status, so an error page reaches the
                    // Handler as its text; a read failure falls back to the error JSON.
                    body = response.body().string();
                } catch (IOException e) {
                    body = NETWORK_ERROR;
                } finally {
                    // Closing in finally frees the connection even when reading the body fails.
                    response.close();
                }
                send(handler, what, body);
            }
        });
    }

    private static void send(Handler handler, int what, String obj) {
        Message message = handler.obtainMessage(what, obj);
        handler.sendMessage(message);
    }
}
