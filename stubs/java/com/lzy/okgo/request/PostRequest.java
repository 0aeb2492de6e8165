// Stand-in for OkGo's POST request (com.lzy.okgo): the body is the JSON given to upJson, else empty.
package com.lzy.okgo.request;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String json = "";

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    public PostRequest upJson(JSONObject json) {
        return upJson(json.toString());
    }

    @Override
    Request.Builder method(Request.Builder builder) {
        return builder.post(RequestBody.create(JSON, json));
    }
}
