/*
 * Downloads an ad picture once into the app cache directory and decodes it from there on every
 * later request.
 */
package com.zaltaro.exitpop.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltaro.exitpop.db.EsLog;
import com.zaltaro.exitpop.net.HttpRequester;

import java.io.File;
import java.io.IOException;

/**
 * 广告图片缓存: 图片保存为 getCachePath() + 文件名 + "_pic", 没有时从网络获取
 */
public class ImageCache {

    private final String cachePath;

    public ImageCache(Context context) {
        cachePath = context.getCacheDir().getPath() + "/";
    }

    public String getCachePath() {
        return cachePath;
    }

    /** 在后台线程调用; 取不到时返回 null */
    public Bitmap get(ImageCacheKey key) {
        File file = new File(cachePath + key.fileName() + "_pic");
        // An existing file is never fetched again; a failed download deletes its partial file, so
        // the next call tries again.
        if (!file.exists()) {
            try {
                HttpRequester.download(key.url, file);
            } catch (IOException e) {
                EsLog.info("ImageCache.get(图片获取失败)" + e);
                return null;
            }
        }
        // Also returns null when the cached file cannot be decoded.
        return BitmapFactory.decodeFile(file.getPath());
    }
}
