// Stand-in for OkGo's requests (com.lzy.okgo): builds an okhttp3 request and runs it asynchronously.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest<R>> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final Headers.Builder headers = new Headers.Builder();
    private Object tag;

    BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.set(key, value == null ? "" : value);
        return (R) this;
    }

    abstract Request.Builder method(Request.Builder builder);

    public void execute(final StringCallback callback) {
        Request request = method(new Request.Builder().url(url).headers(headers.build()).tag(tag)).build();
        // Results reach the main thread as in OkGo, but OkGo's onBefore and onAfter hooks and its
        // cache are never run here.
        OkGo.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                final String body = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            callback.onSuccess(body, call, response);
                        } else {
                            callback.onError(call, response, new IOException("HTTP " + response.code() + ": " + body));
                        }
                    }
                });
            }
        });
    }
}
