/*
 * Receives the app configuration that requestAds asks for. On success it stores the type config
 * and queues message 10 to start loading ads. A failure is only logged, so no popup follows.
 */
package com.zaltaro.exitpop;

import com.zaltaro.exitpop.db.EsLog;
import com.zaltaro.exitpop.net.AdCallback;
import com.zaltaro.exitpop.net.AppConfig;
import com.zaltaro.exitpop.net.ErrorResponse;

class AppConfigCallback implements AdCallback {
    final StartPopupController popup;

    AppConfigCallback(StartPopupController popup) {
        this.popup = popup;
    }

    @Override
    public void onResponse(Object obj) {
        if (obj instanceof ErrorResponse) {
            EsLog.info("Utils.checkKitUpdate(获取appconfig失败)" + ((ErrorResponse) obj).reason);
        } else if (obj instanceof AppConfig) {
            EsLog.info("Utils.checkKitUpdate(获取appconfig)");
            popup.saveTypeConfig((AppConfig) obj);
            popup.sendLoadAdsMessage();
        }
    }
}
