/*
 * Makes the gallery dialog's close button visible when its delayed message arrives, 2000 ms after
 * showGalleryDialog adds it hidden.
 */
package com.zaltaro.exitpop;

import android.os.Handler;
import android.os.Message;
import android.view.View;

// Handler to show the close button after a delay
class ShowCloseButtonHandler extends Handler {
    final StartPopupController popup;

    ShowCloseButtonHandler(StartPopupController popup) {
        this.popup = popup;
    }

    @Override
    public void handleMessage(Message msg) {
        popup.closeButton.setVisibility(View.VISIBLE);
    }
}
