package com.zaltaro.exitpop;

import android.view.View;

// Listener for close button click
class CloseClickListener implements View.OnClickListener {
    final StartPopupController popup;

    CloseClickListener(StartPopupController outer) {
        this.popup = outer;
    }

    @Override
    public void onClick(View v) {
        popup.closeAd();
    }
}
