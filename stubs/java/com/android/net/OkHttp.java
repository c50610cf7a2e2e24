// Stand-in for the outside Android toolkit's HTTP client (not served by any registry), on okhttp3:
// GET with the params as query, POST as a form (multipart when a file is in it, else urlencoded);
// the listener is called on the main thread.
package com.android.net;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttp {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public void get(String url, RequestParams params, OnHttpListener listener) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (String[] text : params.texts) {
                builder.addQueryParameter(text[0], text[1]);
            }
        }
        send(new Request.Builder().url(builder.build()).build(), url, listener);
    }

    public void post(String url, RequestParams params, OnHttpListener listener) {
        RequestParams p = params == null ? new RequestParams() : params;
        RequestBody body;
        if (p.files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] text : p.texts) {
                form.add(text[0], text[1]);
            }
            body = form.build();
        } else {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] text : p.texts) {
                form.addFormDataPart(text[0], text[1]);
            }
            for (Object[] entry : p.files) {
                File file = (File) entry[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                form.addFormDataPart((String) entry[0], file.getName(), RequestBody.create(file,
                        MediaType.parse(type != null ? type : "application/octet-stream")));
            }
            body = form.build();
        }
        send(new Request.Builder().url(url).post(body).build(), url, listener);
    }

    private void send(Request request, String url, OnHttpListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onHttpFailure(new HttpResponse(url, null)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try (ResponseBody body = response.body()) {
                    text = body != null ? body.string() : null;
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                HttpResponse answer = new HttpResponse(url, text);
                boolean ok = response.isSuccessful();
                main.post(() -> {
                    if (ok) {
                        listener.onHttpSucceed(answer);
                    } else {
                        listener.onHttpFailure(answer);
                    }
                });
            }
        });
    }
}
