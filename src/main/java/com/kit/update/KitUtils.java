/*
 * Keeps the last version seen and the update flag in one private preferences file.
 */
package com.kit.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 套件的更新检查; "change" 为 true 表示广告数据需要更新
 */
public class KitUtils {

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("kit_update", Context.MODE_PRIVATE);
    }

    /** 强制或套件版本变化时标记需要更新 */
    public static void checkUpdate(Context context, boolean force) {
        SharedPreferences prefs = getPrefs(context);
        String version = KitFiles.getVersion();
        // On first run the stored version is null, so the check always marks an update; after that
        // it marks one only when forced or when VERSION differs.
        if (force || !version.equals(prefs.getString("version", null))) {
            prefs.edit().putBoolean("change", true).putString("version", version).commit();
        }
    }
}
