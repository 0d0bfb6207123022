/*
 * Runs once the popup dialog appears and records each ad as shown. It inserts a record per ad and
 * increments that ad's view count in showCounts.
 */
package com.zaltaro.exitpop;

import android.content.DialogInterface;

import com.zaltaro.exitpop.db.EsLog;
import com.zaltaro.exitpop.db.RecordDbHelper;

// Listener for dialog show action — records display statistics
class DialogShowListener implements DialogInterface.OnShowListener {
    final StartPopupController popup;

    DialogShowListener(StartPopupController popup) {
        this.popup = popup;
    }

    @Override
    public void onShow(DialogInterface d) {
        EsLog.info("StartpopupsActivity.showListener(显示广告)");
        // Nothing is recorded when there are no ads or no adapter rows.
        if (popup.adData != null && popup.adData.items != null && popup.adData.items.length >= 1) {
            if (popup.adapter != null && popup.adapter.getCount() >= 1) {
                RecordDbHelper helper = RecordDbHelper.openDefault(popup.context, 0);
                // This loop counts with the adapter but indexes adData.items, so the adapter must
                // not report more rows than adData.items holds.
                for (int i = 0; i < popup.adapter.getCount(); i++) {
                    EsLog.info("StartpopupsActivity.onShow(new)" + helper.insertRecord(popup.adData.items[i]));
                    if (popup.showCounts.containsKey(popup.adData.items[i].adId)) {
                        popup.showCounts.get(popup.adData.items[i].adId)[0] += 1;
                    } else {
                        // A new entry holds views at index 0 and clicks at index 1; the first view
                        // starts at 1 and clicks at 0, which the click handlers later increment.
                        int[] values = new int[2];
                        values[0] = 1;
                        popup.showCounts.put(popup.adData.items[i].adId, values);
                    }
                }
            }
        }
    }
}
