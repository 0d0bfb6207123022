/*
 * Runs when the popup dialog is cancelled, as closeAd and the confirm button both do. It tears the
 * controller down by calling onStop and then onDestroy.
 */
package com.zaltaro.exitpop;

import android.content.DialogInterface;

import com.zaltaro.exitpop.db.EsLog;

// Listener for dialog cancel action
class DialogCancelListener implements DialogInterface.OnCancelListener {
    final StartPopupController popup;

    DialogCancelListener(StartPopupController popup) {
        this.popup = popup;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        EsLog.info("StartpopupsActivity.cancelListener(OnCancelListener)");
        popup.onStop();
        popup.onDestroy();
    }
}
