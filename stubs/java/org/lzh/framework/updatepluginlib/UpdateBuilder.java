// Stand-in for org.lzh.framework.updatepluginlib (UpdatePluginLib, served by no registry): runs a check, the dialogs, download, install.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.lzh.framework.updatepluginlib.callback.EmptyDownloadCB;
import org.lzh.framework.updatepluginlib.model.CheckEntity;
import org.lzh.framework.updatepluginlib.model.HttpMethod;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.strategy.UpdateStrategy;

public class UpdateBuilder {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UpdateConfig config = UpdateConfig.getConfig();
    private UpdateStrategy strategy;

    public static UpdateBuilder create() {
        return new UpdateBuilder();
    }

    public UpdateBuilder strategy(UpdateStrategy strategy) {
        this.strategy = strategy;
        return this;
    }

    public void check(final Activity activity) {
        CheckEntity entity = config.checkEntity;
        Request.Builder request = new Request.Builder();
        if (entity.getMethod() == HttpMethod.POST) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> p : entity.getParams().entrySet()) {
                form.add(p.getKey(), p.getValue());
            }
            request.url(entity.getUrl()).post(form.build());
        } else {
            HttpUrl.Builder url = HttpUrl.get(entity.getUrl()).newBuilder();
            for (Map.Entry<String, String> p : entity.getParams().entrySet()) {
                url.addQueryParameter(p.getKey(), p.getValue());
            }
            request.url(url.build());
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> config.checkCB.onCheckError(-1, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    Update update = config.jsonParser.parse(r.body().string());
                    boolean newer = config.updateChecker.check(update);
                    main.post(() -> found(activity, update, newer));
                } catch (Exception e) {
                    main.post(() -> config.checkCB.onCheckError(response.code(), e.toString()));
                }
            }
        });
    }

    private void found(Activity activity, Update update, boolean newer) {
        if (!newer) {
            config.checkCB.noUpdate();
        } else if (strategy.isShowUpdateDialog(update)) {
            Dialog dialog = config.updateDialogCreator.create(update, activity,
                    () -> download(activity, update), () -> config.checkCB.onUserCancel());
            dialog.show();
        } else {
            download(activity, update);
        }
    }

    private void download(final Activity activity, final Update update) {
        final EmptyDownloadCB progress = strategy.isShowDownloadDialog()
                ? config.downloadDialogCreator.create(update, activity) : new EmptyDownloadCB();
        final File apk = new File(activity.getExternalCacheDir(), "update-" + update.getVersionName() + ".apk");
        progress.onDownloadStart();
        client.newCall(new Request.Builder().url(update.getUpdateUrl()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> failed(progress, -1, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response; OutputStream out = new FileOutputStream(apk)) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    long total = r.body().contentLength();
                    long done = 0;
                    InputStream in = r.body().byteStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        long current = done;
                        main.post(() -> progress.onDownloadProgress(current, total));
                    }
                } catch (IOException e) {
                    main.post(() -> failed(progress, response.code(), e.toString()));
                    return;
                }
                main.post(() -> {
                    progress.onUpdateComplete(apk);
                    config.downloadCB.onUpdateComplete(apk);
                    if (strategy.isAutoInstall()) {
                        config.installDialogCreator.install(activity, apk);
                    } else {
                        config.installDialogCreator.create(update, apk, activity).show();
                    }
                });
            }
        });
    }

    private void failed(EmptyDownloadCB progress, int code, String msg) {
        progress.onUpdateError(code, msg);
        config.downloadCB.onUpdateError(code, msg);
    }
}
