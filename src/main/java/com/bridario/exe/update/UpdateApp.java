/*
 * Sets up and starts a native APK update check through the global UpdateConfig and UpdateBuilder
 * of the update library. putCheck builds a POST request carrying package name, version and CPU
 * type, and registers the dialog creators, a JSON parser and callbacks. runUpdateApp must call
 * putCheck first, then starts the check with a strategy that always shows dialogs and installs
 * automatically. The parsed Update is stored in a field so the cancel callback can tell whether
 * the update was forced.
 */
package com.bridario.exe.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.bridario.exe.BuildConfig;
import com.bridario.exe.Device;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.callback.EmptyCheckCB;
import org.lzh.framework.updatepluginlib.callback.EmptyDownloadCB;
import org.lzh.framework.updatepluginlib.model.CheckEntity;
import org.lzh.framework.updatepluginlib.model.HttpMethod;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.model.UpdateParser;
import org.lzh.framework.updatepluginlib.strategy.UpdateStrategy;

public class UpdateApp {
    public static String TAG = UpdateApp.class.getName();
    private Context context;
    private Activity activity;
    Update update;
    UpdateListener updateListener;
    /**
     * Created once in the constructor and reused by every putCheck call, unlike the other dialog
     * creators, which are new each time.
     */
    ExeNeedInstallCreator exeNeedInstallCreator;

    public UpdateApp (Activity activity, final UpdateListener updateListener) {
        // context and activity refer to the same object; context is used for package and Toast
        // calls, activity for finish and the check.
        this.context = activity;
        this.activity = activity;
        this.updateListener = updateListener;
        exeNeedInstallCreator = new ExeNeedInstallCreator();

    }

    /**
     * Replaces the global UpdateConfig settings on each call, so the most recent configuration
     * wins.
     */
    public void putCheck() {
        CheckEntity checkEntity = new CheckEntity();
        // Only the dev application id selects the test server; with APPLICATION_ID
        // "com.bridario.aden" the production URL is used.
        if ("com.bridario.exedev".equals(BuildConfig.APPLICATION_ID)) {
            checkEntity.setUrl("http://test.vendor.example:8006/Version/NativeUpgrade");
        } else {
            checkEntity.setUrl("http://www.vendor.example:8006/Version/NativeUpgrade");
        }
        Map<String, String> params = new HashMap<String, String>();
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appId = info.packageName;
        String app_version = info.versionName;
        String cpuType = Device.getCpuType();
        Log.e(TAG, "  cputype : " + cpuType);
        Log.e(TAG, "  app : " + appId + " version : " + app_version);
        // The server receives platform "0", the package name, the version name, an empty sign and
        // the CPU type from Device.
        params.put("platform", "0");
        params.put("appId",appId);
        params.put("version",app_version);
        params.put("sign","");
        params.put("cpu",cpuType);
        checkEntity.setParams(params);
        checkEntity.setMethod(HttpMethod.POST);
        UpdateConfig.getConfig()
                .updateChecker(new ExeUpdateChecker())
                .updateDialogCreator(new ExeNeedUpdateCreator())
                .downloadDialogCreator(new ExeNeedDownloadCreator())
                .installDialogCreator(exeNeedInstallCreator)
                .checkEntity(checkEntity)
                .jsonParser(new UpdateParser(){
                    @Override
                    public Update parse(String response){
                        // The field is overwritten on every parse; the Update holds only the raw
                        // response unless both success and data.update are true.
                        update = new Update(response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONObject data = obj.getJSONObject("data");
                                if (data.getBoolean("update")) {
                                    update.setUpdateTime(System.currentTimeMillis());
                                    update.setUpdateUrl(data.getString("downloadUrl"));
                                    // Each getter throws JSONException when its key is missing or
                                    // the wrong type, so a response lacking "size" keeps the
                                    // fields set before it and still returns the Update at the
                                    // end.
                                    update.setVersionCode(data.getInt("versionCode"));
                                    update.setVersionName(data.getString("newVersion"));
                                    update.setUpdateContent(data.getString("updateLog"));
                                    update.setFileSize(data.getLong("size"));
                                    update.setForced(data.getBoolean("force"));
                                    update.setIgnore(false);
                                    Log.e("xxxx", "update : " + update.toString());
                                    return update;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return update;
                    }
                })
                .checkCB(new EmptyCheckCB() {
                    @Override
                    public void onCheckError(int code, String errorMsg) {
                        Log.e(TAG,"更新失败");
                        if (updateListener != null) {
                            updateListener.onCheckError(code, errorMsg);
                        }
                    }
                    @Override
                    public void onUserCancel() {
                        // Uses the Update from the latest parse: cancelling a forced update closes
                        // the activity and the listener is not told.
                        if (update.isForced()) {
                            activity.finish();
                        } else {
                            if (updateListener != null) {
                                updateListener.onUserCancel();
                            }
                        }
                    }
                    @Override
                    public void noUpdate() {
                        if (updateListener != null) {
                            updateListener.noUpdate();
                        }
                    }
                })
                .downloadCB(new EmptyDownloadCB(){
                    // Nothing runs here when the download finishes; installing is left to the
                    // install dialog creator and the strategy.
                    @Override
                    public void onUpdateComplete(File apk){
                    }

                    @Override
                    public void onUpdateError(int code, String errorMsg) {
                        // A failed download shows a short toast and closes the activity, so the
                        // listener is not called on this path.
                        Toast.makeText(context, "下载失败 请检查网络和空间！", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "onUpdateError");
                        activity.finish();
                    }
                });
    }

    /**
     * Called only when a check ends without a download: cancel, check error, or no update.
     */
    public interface UpdateListener {
        // user cancel update
        void onUserCancel();
        // check error
        void onCheckError(int code, String errorMsg);
        // no update
        void noUpdate();
    }

    public void runUpdateApp() {
        // 必须调用putCheck()方法
        putCheck();
        // The strategy always shows the update and download dialogs and returns true for automatic
        // install; check starts the request against this activity.
        UpdateBuilder.create().strategy(new UpdateStrategy() {
            @Override
            public boolean isShowUpdateDialog(Update update) {
                return true;
            }
            @Override
            public boolean isAutoInstall() {
                return true;
            }
            @Override
            public boolean isShowDownloadDialog() {
                return true;
            }
        }).check(activity);
    }

}
