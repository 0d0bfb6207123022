/*
 * Routes taps on the popup's close button to closeAd, which counts checked ads, cancels the dialog
 * and saves statistics.
 */
package com.zaltaro.exitpop;

import android.view.View;

// Listener for close button click
class CloseClickListener implements View.OnClickListener {
    final StartPopupController popup;

    CloseClickListener(StartPopupController popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.closeAd();
    }
}
