/*
 * Handles the popup's positive and negative buttons; positive downloads every ad the adapter marks
 * as selected and then cancels the dialog.
 */
package com.zaltaro.exitpop;

import android.content.DialogInterface;

import com.zaltaro.exitpop.db.EsLog;

// Listener for the confirm/cancel buttons on the dialog
class DialogClickListener implements DialogInterface.OnClickListener {
    final StartPopupController popup;

    DialogClickListener(StartPopupController popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The selected array is indexed like adData.items, with 1 marking a checked row.
                // Each checked ad gets a click counted and a download started; this needs a
                // showCounts entry for that ad.
                for (int i = 0; i < popup.adapter.selected.length; i++) {
                    if (popup.adapter.selected[i] == 1) {
                        String adIdKey = popup.adData.items[i].adId;
                        popup.showCounts.get(adIdKey)[1]++;
                        popup.startDown(popup.adData.items[i]);
                    }
                }
                dialog.cancel();
                EsLog.info("ExitpopupsActivity.enclosing_method(点击确定按钮)");
                break;
            // Negative does nothing but go on to save statistics, while any other button value
            // returns without saving.
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            default:
                return;
        }
        popup.reportStatistics();
    }
}
