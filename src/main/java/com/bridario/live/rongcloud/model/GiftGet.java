/*
 * Fetches the user's gift bag with a GET to LiveInfo.apiUrl + "/api/mybag", sending LiveInfo.token
 * as the "token" header. The JSON reply is parsed by Gson into a Result<GiftData>, stored, and
 * handed to the registered GiftCallback. Callers use the shared instance from getInstance, set the
 * callback and LiveInfo values, then call run().
 */
package com.bridario.live.rongcloud.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public class GiftGet {
    public static GiftGet instance;
    private static String TAG = "GetGift";
    public String getGiftUrl;
    /**
     * Latest parsed payload, replaced on each successful run().
     */
    private GiftData mGiftData;
    private GiftCallback mGiftCallback;
    
    public void run() {
        getGiftUrl = LiveInfo.apiUrl+"/api/mybag";
        // Tagging the request with this instance groups it under the shared object in OkGo's
        // tag-based request handling.
        GetRequest getRequest = OkGo.<String>get(getGiftUrl).tag(this).headers("token", LiveInfo.token);
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String responseData, Call call, Response response) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic argument GiftData, which Gson
                // needs because erasure would otherwise drop it.
                Type jsonType = new TypeToken<Result<GiftData>>() {
                }.getType();
                Result<GiftData> result = gson.fromJson(responseData, jsonType);
                mGiftData = result.getData();
                // The callback is read when the response arrives, so one set after run() but
                // before the reply still receives the data.
                if (mGiftCallback != null) {
                    mGiftCallback.success(mGiftData);
                }
            }
            
            @Override
            public void onError(Call call, Response response, Exception e) {
                // On failure only the base handler runs; no GiftCallback method is invoked.
                super.onError(call, response, e);
            }
        });
    }
    
    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards.
     */
    public static GiftGet getInstance() {
        if (instance == null) {
            instance = new GiftGet();   
        }
        return instance;
    }
    
    public interface GiftCallback {
        void success(GiftData mGiftData);
    }
    
    public GiftCallback getGiftCallback() {
        return mGiftCallback;
    }
    
    public void setGiftCallback(GiftCallback mGiftCallback) {
        this.mGiftCallback = mGiftCallback;
    }
}
