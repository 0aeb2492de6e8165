package com.bridario.live.rongcloud.model;

import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room actions sent as POSTs with the token header, mostly to paths ending in LiveInfo.roomId. The
 * callbacks carry no response body, only whether the request reached success or error.
 */
public class ZoomOpt {
    public static ZoomOpt install;
    
    public interface ZoomCallback {
        void success();
        void error();
    }
    
   
    public static ZoomOpt getInstall() {
        if (install == null) {
            install = new ZoomOpt();
        }
        return install;
    }
    
    /**
     * A null or empty json sends no body, which is what sendLike, stopPlay and stopPublish rely
     * on. A null callback makes both outcomes silent.
     */
    private void postOpt(String url, String json,  final ZoomCallback success) {
        PostRequest postRequest = OkGo.<String>post(url).tag(this).headers("token", LiveInfo.token);
        if (json != null && json.length() != 0) {
            postRequest.upJson(json);
        }
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.e("ZoomOpt", "onSuccess");
                if (success != null) {
                    success.success();
                }
            }
    
            @Override
            public void onError(Call call, Response response, Exception e) {
                Log.e("ZoomOpt", "onError");
                if (success != null) {
                    success.error();
                }
            }
        });
    }
    
    
    public void sendLike(final ZoomCallback success) {
        String url = LiveInfo.apiUrl+"/api/live/sendlike/"+LiveInfo.roomId;
        postOpt(url, null, success);
    }
    
    public void sendComment(String text, final ZoomCallback success) {
        String url = LiveInfo.apiUrl+"/api/live/sendcomment/"+LiveInfo.roomId;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // toString() yields at least "{}", so sendComment always sends a body.
        postOpt(url,  jsonObject.toString(),  success);
    }
    
    /**
     * The count is posted as given, with no range check.
     */
    public void updateOnline(long count, final ZoomCallback success) {
        String url = LiveInfo.apiUrl+"/api/live/updateonline/"+LiveInfo.roomId;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postOpt(url,  jsonObject.toString(),  success);
    }
    
    public void stopPlay(final ZoomCallback success) {
        String url = LiveInfo.apiUrl+"/api/live/stopplay/"+LiveInfo.roomId;
        postOpt(url,  null,  success);
    }
    
    public void stopPublish(final ZoomCallback success) {
        String url = LiveInfo.apiUrl+"/api/live/stoppublish/"+LiveInfo.roomId;
        postOpt(url, null,  success);
    }
    
    /**
     * Sends the same body as GiftPost.sendGift, but the callback gets no response text.
     */
    public void sendGift(int giftID, final ZoomCallback success) {
        String url = LiveInfo.apiUrl+"/api/live/sendgift/"+LiveInfo.roomId;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gift_id", giftID);
            jsonObject.put("count", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postOpt(url, jsonObject.toString(), success);
    }
    
    public void sendPresent(String toUserID, int giftID, final ZoomCallback success) {
        // The present endpoint has no room id, and the gift field is "id".
        String url = LiveInfo.apiUrl+"/api/present";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("to_user_id", toUserID);
            jsonObject.put("id", giftID);
            jsonObject.put("count", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postOpt(url, jsonObject.toString(), success);
        
    }
    
    
}
