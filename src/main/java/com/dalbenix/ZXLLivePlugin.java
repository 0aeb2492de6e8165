/*
 * Cordova bridge that starts a live-stream screen from JavaScript and reports events from it back
 * to the page. pluginInitialize prepares the streaming environment and LiveKit and registers a
 * local broadcast receiver. execute dispatches init, play, publish and quit. init stores tenant,
 * token, API URL and the current user in static state. play and publish open the live screen
 * through LiveKit with a publish flag of 0 or 1, publish first checking camera, audio and storage
 * permissions. Share and stop broadcasts sent by that screen come back through the receiver and
 * become calls to window.onLiveShare or window.onLiveStopPublish.
 */
package com.dalbenix;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.bridario.live.rongcloud.LiveKit;
import com.bridario.live.rongcloud.model.LiveInfo;

import io.rong.imlib.model.UserInfo;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZXLLivePlugin extends CordovaPlugin {

    /**
     * Overwritten on every execute call, so asynchronous replies such as permission results go to
     * whichever call arrived last.
     */
    private CallbackContext callbackContext;
    public static final String BROADCAST_ACTION = "ZXLLivePluginCast";
    ReceiveBroadCast receiveBroadCast;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Compared against the intent's "action" extra; any other value, STOP included, is routed to
     * streamStop.
     */
    public static final String SHARE = "ZXLLivePlugin:Share";//直播分享事件
    public static final String STOP = "ZXLLivePlugin:Stop";//直播停止事件

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the "action" extra rather than the intent action, which the filter already
            // restricts to BROADCAST_ACTION.
            String action = intent.getExtras().getString("action");
            if (SHARE.equals(action)){
                share(intent);
            }else {
                streamStop(intent);
            }
        }
    }

    @Override
    protected void pluginInitialize() {
        // Streaming and LiveKit are initialised with the WebView context before the receiver is
        // registered.
        StreamingEnv.init(webView.getContext());
        LiveKit.init(webView.getContext());
        registerCast();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if ("publish".equalsIgnoreCase(action)) {
            // Argument 0 is the live id and 1 the user id; a missing entry makes getString throw a
            // JSONException, which propagates out of execute.
            publish(args.getString(0), args.getString(1));
        } else if ("play".equalsIgnoreCase(action)) {
            play(args.getString(0), args.getString(1));
        } else if ("init".equalsIgnoreCase(action)) {
            init(args.getJSONObject(0));
            JSONObject r = new JSONObject();
            callbackContext.success(r);
        } else if ("quit".equalsIgnoreCase(action)) {
            // quit sends no reply on the callback; it only finishes the live activity recorded in
            // LiveInfo.activity when one is set.
            if (LiveInfo.activity != null){
                LiveInfo.activity.finishActionOpt();
            }
        } else {
            // Only actions not handled above go to the base class, which reports them as invalid.
            return super.execute(action, args, callbackContext);
        }
        return true;
    }
    /**
     * optString yields an empty string for absent keys, so missing fields are stored as "" rather
     * than null; the user's portrait is left null.
     */
    public void init(JSONObject params){
        LiveInfo.tenantId = params.optString("tenantId");
        LiveInfo.token = params.optString("token");
        LiveInfo.apiUrl = params.optString("apiUrl");
        UserInfo userInfo = new UserInfo(params.optString("userId"), params.optString("userName"), null);
        LiveKit.setCurrentUser(userInfo);
    }

    /**
     * Viewer path: replies with an empty JSON object, then opens the screen with publish flag 0.
     */
    public void play(final String liveId, final String userId) {
        JSONObject r = new JSONObject();
        callbackContext.success(r);
        startActive(liveId, userId, 0);
    }

    /**
     * On API 23 and above, permissions are requested at runtime and the reply waits for the grant
     * or denial; below 23, PermissionTool.isCameraCanUse decides. Success opens the screen with
     * publish flag 1; otherwise a toast is shown and an error is returned.
     */
    public void publish(final String liveId, final String userId) {
        if (Build.VERSION.SDK_INT >= 23) {
            Acp.getInstance(cordova.getActivity()).request(new AcpOptions.Builder()
                            .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.RECORD_AUDIO).setDeniedMessage("访问拍照，需要相机、录音、读写手机存储权限。您未授权，此功能将不能正常使用，您可以去设置页面重新授权").build(),
                    new AcpListener() {
                        @Override
                        public void onGranted() {
                            startActive(liveId, userId, 1);
                            callbackContext.success("成功");
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            Toast.makeText(cordova.getActivity(), "请开启摄像头权限", Toast.LENGTH_LONG).show();
                            callbackContext.error("没有权限");
                        }
                    });

        } else {
            if (PermissionTool.isCameraCanUse()) {
                startActive(liveId, userId, 1);
                callbackContext.success("成功");
            } else {
                callbackContext.error("没有权限");
                Toast.makeText(cordova.getActivity(), "请开启摄像头权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The publish flag comes straight from the callers: 0 from play, 1 from publish.
     */
    private void startActive(String liveId,String userId,int publish){
        LiveKit.StartActive(cordova.getActivity(), liveId, userId, publish);
        callbackContext.success("成功");
    }
    /**
     * Paired with onDestroy, which unregisters the same receiver from the same
     * LocalBroadcastManager.
     */
    private void registerCast(){
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION);
        // Only in-process broadcasts with BROADCAST_ACTION reach this receiver.
        localBroadcastManager = LocalBroadcastManager.getInstance(cordova.getActivity());
        localBroadcastManager.registerReceiver(receiveBroadCast, intentFilter);
    }
    /**
     * Copies the zoom_id, portrait_url and title extras into a JSON object with share_to set to
     * "post". org.json drops a key when it is put with a null value, so missing extras are simply
     * absent. The serialised JSON is embedded as an object literal, and the call runs only if the
     * page defines window.onLiveShare.
     */
    private void share(Intent intent){
        Log.e("ZXLLivePlugin", "share success ");
        Toast.makeText(cordova.getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
        String room_id = intent.getStringExtra("zoom_id");
        String portrait_url = intent.getStringExtra("portrait_url");
        String title = intent.getStringExtra("title");
        JSONObject json = new JSONObject();
        try {
            json.put("share_to", "post");
            json.put("zoom_id", room_id);
            json.put("portrait_url", portrait_url);
            json.put("title", title);
        } catch (JSONException e) {
            // no op
        }
        String js = String.format("window.onLiveShare && window.onLiveShare(%s);", json.toString());
        try {
            // Any failure to reach the WebView is swallowed; the share toast has already been
            // shown by then.
            webView.sendJavascript(js);
        } catch (NullPointerException ex) {
        } catch (Exception ex) {
        }
    }
    /**
     * String.valueOf turns a missing zoom_id into the text "null". Backslashes are escaped before
     * quotes so the added escapes are not doubled: an id of a'b becomes a\'b inside the quoted
     * literal.
     */
    private void streamStop(Intent intent){
        String room_id = intent.getStringExtra("zoom_id");
        // escape so the id stays inside the single-quoted JS string literal
        String safeRoomId = String.valueOf(room_id).replace("\\", "\\\\").replace("'", "\\'");
        String js = String.format("window.onLiveStopPublish && window.onLiveStopPublish('%s');", safeRoomId);
        try {
            webView.sendJavascript(js);
        } catch (NullPointerException ex) {
        } catch (Exception ex) {
        }
    }
    @Override
    public void onDestroy() {
        // Unregisters the receiver so broadcasts no longer reach a destroyed plugin.
        localBroadcastManager.unregisterReceiver(receiveBroadCast);
    }
}
