/*
 * Receives ad-list pages from the network and accumulates them into the controller's adData. It
 * requests further pages until enough ads are held or every type has been queried. An error
 * response, or finishing with no ads, posts an error toast. Success stamps the fetch time, builds
 * the adapter once, saves the data and queues the popup display.
 */
package com.zaltaro.exitpop;

import com.zaltaro.exitpop.adapter.AdAdapter;
import com.zaltaro.exitpop.db.EsLog;
import com.zaltaro.exitpop.model.AdBatch;
import com.zaltaro.exitpop.net.AdCallback;
import com.zaltaro.exitpop.net.ErrorResponse;
import com.zaltaro.exitpop.net.HttpRequester;

import java.util.HashMap;

// Handles the ad network request callback
class AdRequestCallback implements AdCallback {
    final StartPopupController popup;

    AdRequestCallback(StartPopupController popup) {
        this.popup = popup;
    }

    @Override
    public void onResponse(Object obj) {
        EsLog.info("StartpopupsActivity.requestCallBack()" + obj);
        // Any other response type is ignored, leaving the popup unshown.
        if (obj instanceof ErrorResponse) {
            popup.postErrorMessage(((ErrorResponse) obj).message);
        } else if (obj instanceof AdBatch) {
            AdBatch batch = (AdBatch) obj;

            // Guard: return early if no valid ad data
            if (popup.adData == null && (batch.items == null)) {
                popup.postErrorMessage("没有有效广告数据");
                return;
            }

            // A batch with a null items array changes nothing here; if adData already exists, the
            // paging check below still runs on it. An empty items array still adds its count,
            // marking those types as queried.
            if (batch.items != null) {
                if (batch.items.length > 0) {
                    // 刚加载到数据
                    if (popup.adData == null) {
                        popup.adData = batch;
                    } else {
                        // 数据累加
                        popup.adData.addItems(batch.items);
                        popup.adData.count += batch.count;
                    }
                } else {
                    // 空数据 直接修改count(种类数) 表示已经查询了这些种类的数据
                    if (popup.adData == null) {
                        popup.adData = batch;
                    } else {
                        popup.adData.count += batch.count;
                    }
                }
            }

            // 数据小于4且没有到达种类数 继续
            if ((popup.adData.items.length < 4) && (popup.adData.count < popup.adData.total)) {
                // Keeps paging while fewer than 4 ads are held and count (types queried) is below
                // total. For example, after one page with 2 ads, count 1 and total 3, page becomes
                // 2 and that page is requested with this same callback.
                HashMap<String, String> params = new HashMap<>();
                params.put("page", Integer.toString(++popup.page));
                params.put("type", "start");
                HttpRequester.request(popup.context, "https://api.adserver.example:8001/getAds.php", params, popup.adCallback);
            } else {
                // Paging has ended with nothing to show, so nothing is stamped or saved.
                if (popup.adData.items.length < 1) {
                    popup.postErrorMessage("没有有效广告数据");
                    return;
                }

                // This timestamp lets PopupMessageHandler skip a fresh request if message 10
                // arrives again within 5 seconds.
                popup.prefs.edit().putLong("getadtime", System.currentTimeMillis()).commit();
                // An existing adapter is not rebuilt here; it was created on an earlier completed
                // fetch.
                if (popup.adapter == null) {
                    popup.adapter = new AdAdapter(popup, popup.adData);
                    popup.adapter.notifyDataSetChanged();
                }
                popup.saveAdData();
                popup.markPopupShown();
            }
        }
    }
}
