/*
 * Posts gift actions as JSON bodies with LiveInfo.token in the "token" header. sendGift targets
 * the current room's sendgift endpoint, and sendPresent targets the present endpoint with a
 * recipient id. Both fix count at 1 and pass through postOpt, which hands the raw response text or
 * a bare failure to the caller's GiftPostCallback. URLs are rebuilt from LiveInfo on every call,
 * so apiUrl, roomId and token must be set first.
 */
package com.bridario.live.rongcloud.model;

import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftPost {
    public static GiftPost instance;
    private static String TAG = "GiftPost";
    public String sendGiftUrl;
    private String sendPresentUrl;
    
    public void sendGift(int giftId, final GiftPostCallback giftPostCallback) {
        
        // roomId becomes the last path segment, e.g. apiUrl "A" and roomId "42" give
        // "A/api/live/sendgift/42".
        sendGiftUrl = LiveInfo.apiUrl+"/api/live/sendgift/"+ LiveInfo.roomId;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gift_id", giftId);
            jsonObject.put("count", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        postOpt(jsonObject, sendGiftUrl, giftPostCallback);
    }
    
    public void sendPresent(String toUserID, int giftId, final GiftPostCallback giftPostCallback) {
        
        sendPresentUrl = LiveInfo.apiUrl+"/api/present";
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json's put removes the key when the value is null, so a null toUserID sends a
            // body without "to_user_id".
            jsonObject.put("to_user_id", toUserID);
            jsonObject.put("id", giftId);
            jsonObject.put("count", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    
       postOpt(jsonObject, sendPresentUrl, giftPostCallback);
    }
    
    private void postOpt(JSONObject jsonObject, String url, final GiftPostCallback giftPostCallback) {
        PostRequest postRequest = OkGo.<String>post(url).tag(this).headers("token", LiveInfo.token);
        // upJson takes the JSONObject itself and sends it as the JSON request body.
        postRequest.upJson(jsonObject);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.e(TAG, "onSuccess "+s);
                if (giftPostCallback != null) {
                    // The body is passed on unparsed; interpreting it is up to the caller.
                    giftPostCallback.success(s);
                }
            }
        
            @Override
            public void onError(Call call, Response response, Exception e) {
                Log.e(TAG, "onError");
                if (giftPostCallback != null) {
                    // Neither the exception nor the response is forwarded; the callback only
                    // learns that the request failed.
                    giftPostCallback.error();
                }
            }
        });
    }
    
    public static GiftPost getInstance() {
        if (instance == null) {
            instance = new GiftPost();
        }
        return instance;
    }
    
    public interface GiftPostCallback {
        void success(String response);
        void error();
    }
    
}
