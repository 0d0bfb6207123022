/*
 * Two static helpers: one decodes a bitmap from the app's assets, the other checks for a connected
 * network.
 */
package com.zaltaro.exitpop.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

public class BitmapAssetLoader {

    /** 读取 assets 中的图片, 没有时返回 null */
    public static Bitmap loadAsset(Context ctx, String name) {
        try (InputStream in = ctx.getAssets().open(name)) {
            // BitmapFactory also returns null when the stream is not an image it can decode.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            EsLog.error("BitmapAssetLoader.loadAsset(读取失败)" + name + " " + e);
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null result from getActiveNetworkInfo means there is no network, so this returns
        // false.
        return info != null && info.isConnected();
    }
}
