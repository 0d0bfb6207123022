/*
 * Handles a tap on an ad in either list or gallery mode: counts a click, starts that ad's download
 * and, in list mode only, closes the popup.
 */
package com.zaltaro.exitpop;

import android.view.View;
import android.widget.AdapterView;

// Listener for ad item clicks in both list and gallery modes
class AdItemClickListener implements AdapterView.OnItemClickListener {
    final StartPopupController popup;

    AdItemClickListener(StartPopupController popup) {
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Index 1 of the per-ad counts array is the click count; an ad with no showCounts entry
        // gets no click recorded, but its download still starts.
        int[] counts = popup.showCounts.get(popup.adData.items[position].adId);
        if (counts != null)
            counts[1]++;
        popup.startDown(popup.adData.items[position]);
        if (popup.popupMode == 0) {
            popup.closeAd();
        }
    }
}
