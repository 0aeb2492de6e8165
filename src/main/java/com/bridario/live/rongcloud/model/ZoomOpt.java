/*
 * Sends room actions (like, comment, online count, stop play, stop publish, gift, present) as POST
 * requests. Each method builds its URL from LiveInfo, builds a JSON body string where one is
 * needed, and delegates to postOpt. postOpt adds the token header and attaches the body only when
 * it is non-empty. It then reports the outcome to the ZoomCallback without any response data.
 * Callers reach the single shared instance through getInstance.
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

public class ZoomOpt {
    public static ZoomOpt instance;
    
    /**
     * Carries no payload: success drops the response body and error drops the cause.
     */
    public interface ZoomCallback {
        void success();
        void error();
    }
    
   
    public static ZoomOpt getInstance() {
        if (instance == null) {
            instance = new ZoomOpt();
        }
        return instance;
    }
    
    /**
     * Tagging with the shared instance puts every request from this class under one OkGo tag.
     */
    private void postOpt(String url, String json,  final ZoomCallback callback) {
        PostRequest postRequest = OkGo.<String>post(url).tag(this).headers("token", LiveInfo.token);
        // A null or empty json sends the POST with no body, as sendLike, stopPlay and stopPublish
        // do by passing null.
        if (json != null && json.length() != 0) {
            postRequest.upJson(json);
        }
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.e("ZoomOpt", "onSuccess");
                if (callback != null) {
                    callback.success();
                }
            }
    
            @Override
            public void onError(Call call, Response response, Exception e) {
                Log.e("ZoomOpt", "onError");
                if (callback != null) {
                    callback.error();
                }
            }
        });
    }
    
    
    public void sendLike(final ZoomCallback callback) {
        String url = LiveInfo.apiUrl+"/api/live/sendlike/"+LiveInfo.roomId;
        postOpt(url, null, callback);
    }
    
    public void sendComment(String text, final ZoomCallback callback) {
        String url = LiveInfo.apiUrl+"/api/live/sendcomment/"+LiveInfo.roomId;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The object is serialised to a string here, e.g. text "hi" gives {"text":"hi"}. A null
        // text removes the key and gives "{}", which is non-empty and still sent.
        postOpt(url,  jsonObject.toString(),  callback);
    }
    
    public void updateOnline(long count, final ZoomCallback callback) {
        String url = LiveInfo.apiUrl+"/api/live/updateonline/"+LiveInfo.roomId;
        JSONObject jsonObject = new JSONObject();
        try {
            // The long is written as a JSON number, e.g. count 37 gives {"count":37}.
            jsonObject.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postOpt(url,  jsonObject.toString(),  callback);
    }
    
    public void stopPlay(final ZoomCallback callback) {
        String url = LiveInfo.apiUrl+"/api/live/stopplay/"+LiveInfo.roomId;
        postOpt(url,  null,  callback);
    }
    
    public void stopPublish(final ZoomCallback callback) {
        String url = LiveInfo.apiUrl+"/api/live/stoppublish/"+LiveInfo.roomId;
        postOpt(url, null,  callback);
    }
    
    /**
     * Uses the same endpoint and body as GiftPost.sendGift, but the callback gets no response
     * text.
     */
    public void sendGift(int giftID, final ZoomCallback callback) {
        String url = LiveInfo.apiUrl+"/api/live/sendgift/"+LiveInfo.roomId;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gift_id", giftID);
            jsonObject.put("count", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postOpt(url, jsonObject.toString(), callback);
    }
    
    public void sendPresent(String toUserID, int giftID, final ZoomCallback callback) {
        String url = LiveInfo.apiUrl+"/api/present";
        JSONObject jsonObject = new JSONObject();
        try {
            // A null toUserID removes the key, so the body then holds only "id" and "count".
            jsonObject.put("to_user_id", toUserID);
            jsonObject.put("id", giftID);
            jsonObject.put("count", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postOpt(url, jsonObject.toString(), callback);
        
    }
    
    
}
