// Stand-in for OkGo's GET request (com.lzy.okgo).
package com.lzy.okgo.request;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    Request.Builder method(Request.Builder builder) {
        return builder.get();
    }
}
