/*
 * Builds a GET URL from the parameters, fetches it on a new thread and parses the JSON body into
 * an AdBatch or AppConfig, or into an ErrorResponse on failure. Both public request methods go
 * through send, which retries as many times as asked and delivers exactly one result to the
 * callback on that background thread. download and the shared helpers open connections with 10 s
 * timeouts and read whole bodies into memory.
 */
package com.zaltaro.exitpop.net;

import android.content.Context;

import com.zaltaro.exitpop.db.EsLog;
import com.zaltaro.exitpop.model.AdBatch;
import com.zaltaro.exitpop.model.AdItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告服务器请求. 请求在后台线程执行, 结果交给回调:
 * 成功为 AdBatch(getAds.php) 或 AppConfig(getApp.php), 失败为 ErrorResponse.
 * 服务器以 {"error": "..."} 表示失败.
 */
public class HttpRequester {

    /** 请求广告(一个种类), 回调得到 AdBatch */
    public static void request(Context ctx, String url, HashMap<String, String> params, AdCallback callback) {
        // Ad requests get a single try with no delay.
        send(1, 0, url, params, callback, true);
    }

    /** 请求配置, 回调得到 AppConfig; 失败时共尝试 tries 次, 每次间隔 retryDelaySeconds 秒 */
    public static void request(Context ctx, int tries, int retryDelaySeconds, String url, HashMap<String, String> params, AdCallback callback) {
        send(tries, retryDelaySeconds, url, params, callback, false);
    }

    private static void send(int tries, int retryDelaySeconds, String url, HashMap<String, String> params, AdCallback callback, boolean ads) {
        String address = withQuery(url, params);
        new Thread(() -> {
            Object result = null;
            // The loop stops at the first success; a server error body counts as a failure and is
            // retried like an exception, so 3 tries with a 5 s delay mean up to two 5 s sleeps.
            for (int i = 0; i < tries && !(result instanceof AdBatch || result instanceof AppConfig); i++) {
                try {
                    if (i > 0) {
                        Thread.sleep(retryDelaySeconds * 1000L);
                    }
                    result = parse(address, ads);
                } catch (IOException | JSONException | InterruptedException e) {
                    EsLog.info("HttpRequester.request(失败)" + address + " " + e);
                    result = new ErrorResponse("连接服务器失败", e.toString());
                }
            }
            // This runs on the request thread, not the main thread; a callback that touches views
            // has to switch threads itself.
            callback.onResponse(result);
        }, "request " + address).start();
    }

    private static Object parse(String address, boolean ads) throws IOException, JSONException {
        HttpURLConnection conn = open(address);
        int code = conn.getResponseCode();
        // Error statuses still carry a JSON body, read from the error stream, so a server message
        // reaches the user.
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        JSONObject json = new JSONObject(new String(readAll(in), "UTF-8"));
        conn.disconnect();
        // An error field wins over any other content, and the reason records the status and the
        // address.
        if (json.has("error")) {
            return new ErrorResponse(json.getString("error"), "HTTP " + code + " " + address);
        }
        if (!ads) {
            AppConfig config = new AppConfig();
            // Missing fields default to type 1 and enabled.
            config.popupType = json.optInt("type", 1);
            config.enabled = json.optBoolean("enabled", true);
            return config;
        }
        AdBatch batch = new AdBatch();
        // count and total are required; a missing one throws JSONException, and send reports a
        // failure.
        batch.count = json.getInt("count");
        batch.total = json.getInt("total");
        JSONArray list = json.optJSONArray("items");
        // Without an items array, batch.items stays null.
        if (list != null) {
            batch.items = new AdItem[list.length()];
            for (int i = 0; i < list.length(); i++) {
                JSONObject ad = list.getJSONObject(i);
                AdItem item = new AdItem(batch);
                // Only the id is required for each ad; the other fields default to empty strings
                // through optString.
                item.adId = ad.getString("id");
                item.packageName = ad.optString("package");
                item.title = ad.optString("title");
                item.downloadUrl = ad.optString("url");
                item.picUrl = ad.optString("pic");
                item.iconUrl = ad.optString("icon");
                batch.items[i] = item;
            }
        }
        return batch;
    }

    /** 下载文件(安装包、图片); 失败时删除未完成的文件 */
    public static void download(String address, File dest) throws IOException {
        HttpURLConnection conn = open(address);
        try {
            // Any status other than 200 fails here, before dest is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + address);
            }
            // The whole body is read first, so dest is written only after it has fully arrived.
            byte[] body = readAll(conn.getInputStream());
            try (OutputStream out = new FileOutputStream(dest)) {
                out.write(body);
            }
        } catch (IOException e) {
            // This also covers a failed write, removing the partial file so ImageCache fetches it
            // again.
            dest.delete();
            throw e;
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        return conn;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        try (InputStream stream = in) {
            // read returns -1 at the end, and with a non-empty chunk it never returns 0.
            for (int n; (n = stream.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
        }
        return buffer.toByteArray();
    }

    private static String withQuery(String url, HashMap<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = '?';
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Keys and values are form-encoded, and their order follows HashMap iteration, so
                // page=3 may come before or after the other keys.
                sb.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
