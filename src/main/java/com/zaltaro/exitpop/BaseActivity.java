/*
 * Holds the popup's shared state for one context: the saved ad batch and its adapter, per-show
 * view and click counts, the popup type and an image cache. Ad data moves between adData and an
 * object file in the app's files directory, while server configuration lands in the "exitpop"
 * preferences and popupMode. Image loads and APK downloads run on background threads, and a
 * finished download opens the system installer. onStop lets a popup show again, and onDestroy
 * resets the per-show counts.
 */
package com.zaltaro.exitpop;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.kit.update.KitUtils;
import com.zaltaro.exitpop.adapter.AdAdapter;
import com.zaltaro.exitpop.db.DownloadDbHelper;
import com.zaltaro.exitpop.db.EsLog;
import com.zaltaro.exitpop.db.RecordDbHelper;
import com.zaltaro.exitpop.loader.BackgroundTask;
import com.zaltaro.exitpop.loader.ImageCache;
import com.zaltaro.exitpop.loader.ImageCacheKey;
import com.zaltaro.exitpop.model.AdBatch;
import com.zaltaro.exitpop.model.AdItem;
import com.zaltaro.exitpop.net.AppConfig;
import com.zaltaro.exitpop.net.HttpRequester;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * 弹窗的数据、配置、统计与下载
 */
public class BaseActivity {

    final Context context;
    final SharedPreferences prefs;
    /**
     * Shared with AdAdapter, which rereads it when its pendingRefresh flag is set.
     */
    public AdBatch adData;
    AdAdapter adapter;
    // 广告id -> [0] 查看次数, [1] 点击次数 (本次显示)
    final HashMap<String, int[]> showCounts = new HashMap<>();
    // 下一次请求的广告种类(页)
    int page = 1;
    ImageCache adCache;
    /**
     * Cleared by onStop; while true, shouldShowFloat refuses a new popup.
     */
    boolean isShowing = false;
    Dialog dialog;
    /**
     * Mirrors the popup_type saved by saveTypeConfig; stays 1 until a config arrives.
     */
    public int popupMode = 1;

    public BaseActivity(Context ctx) {
        context = ctx;
        prefs = ctx.getSharedPreferences("exitpop", Context.MODE_PRIVATE);
        adCache = new ImageCache(ctx);
    }

    private File adDataFile() {
        return new File(context.getFilesDir(), "ad_data");
    }

    /** 读取保存的广告数据, 有数据时设置 adData 与 adapter */
    boolean loadAdData(boolean notify) {
        // A missing or unreadable file, or a class that no longer matches, ends here with false
        // and leaves adData unchanged.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(adDataFile()))) {
            adData = (AdBatch) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            EsLog.info("BaseActivity.loadAdData(没有保存的数据)" + e);
            return false;
        }
        adapter = new AdAdapter(this, adData);
        if (notify) {
            adapter.notifyDataSetChanged();
        }
        // A batch read back with an empty items array returns false, though adData and adapter
        // have already been replaced.
        return adData.items != null && adData.items.length > 0;
    }

    void saveAdData() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(adDataFile()))) {
            out.writeObject(adData);
        } catch (IOException e) {
            EsLog.error("BaseActivity.saveAdData(保存失败)" + e);
        }
    }

    void saveTypeConfig(AppConfig config) {
        // commit writes synchronously, so the stored type and switch are in place before popupMode
        // changes.
        prefs.edit().putInt("popup_type", config.popupType).putBoolean("popup_on", config.enabled).commit();
        popupMode = config.popupType;
    }

    /** 配置允许弹窗且当前没有弹窗 */
    boolean shouldShowFloat() {
        // With no config stored yet, the switch defaults to on.
        return prefs.getBoolean("popup_on", true) && !isShowing;
    }

    boolean isUpdateDue() {
        return KitUtils.getPrefs(context).getBoolean("change", false);
    }

    /** 在主线程调用: 后台获取图片后显示在 view 上 */
    public void loadImage(String url, ImageView view, boolean useDefault, BitmapOptionsCallback callback) {
        view.setTag(url);
        new BitmapLoadTask(this, "image " + url, new ImageCacheKey(url), view, url, useDefault, callback).start();
    }

    /** 下载广告的安装包到外部存储并打开安装程序 */
    void startDown(final AdItem item) {
        // The task row is saved before the download starts, so it exists even when the download
        // fails.
        DownloadDbHelper.openByType(context, 0).saveTask(item);
        // The file takes the last path segment of the URL; a URL ending in /files/app102.apk gives
        // app102.apk in the external storage root.
        final File apk = new File(Environment.getExternalStorageDirectory(),
                item.downloadUrl.substring(item.downloadUrl.lastIndexOf('/') + 1));
        new BackgroundTask("download " + item.adId) {
            @Override
            public void execute() {
                try {
                    HttpRequester.download(item.downloadUrl, apk);
                } catch (IOException e) {
                    EsLog.error("BaseActivity.startDown(下载失败)" + e);
                    // Each ad keeps its own retry count in a preferences file named after its id,
                    // raised by one per failure, for example from 0 to 1.
                    SharedPreferences retry = context.getSharedPreferences("ad_retry" + item.adId, Context.MODE_PRIVATE);
                    retry.edit().putInt("retry", retry.getInt("retry", 0) + 1).commit();
                    return;
                }
                HashMap<String, String> done = new HashMap<>();
                done.put("dowload_state", "1");
                DownloadDbHelper.openByType(context, 0).updateFields(item.adId, done);
                RecordDbHelper.openDefault(context, 0).countDownload(item.adId);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                // The context may not be an Activity and this runs on a background thread, so the
                // installer is started as a new task.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            }
        }.start();
    }

    void onStop() {
        isShowing = false;
    }

    /** 本次显示的统计已经保存, 下次显示重新计数 */
    void onDestroy() {
        showCounts.clear();
    }
}
