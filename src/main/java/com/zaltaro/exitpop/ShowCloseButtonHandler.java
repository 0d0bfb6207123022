package com.zaltaro.exitpop;

import android.os.Handler;
import android.os.Message;
import android.view.View;

// Handler to show the close button after a delay
class ShowCloseButtonHandler extends Handler {
    final StartPopupController popup;

    ShowCloseButtonHandler(StartPopupController outer) {
        super();
        this.popup = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        popup.closeButton.setVisibility(View.VISIBLE);
    }
}
