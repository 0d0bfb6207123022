/*
 * Checks on a worker thread whether stored ad data can be loaded. It then either queues the popup
 * display or posts an error toast through the controller.
 */
package com.zaltaro.exitpop;

// Background thread to check AD data availability and mark popup shown
class AdDataCheckThread extends Thread {
    final PopupMessageHandler handler;

    AdDataCheckThread(PopupMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        boolean loaded = handler.popup.loadAdData(false);
        if (loaded)
            handler.popup.markPopupShown();
        else
            handler.popup.postErrorMessage("没有有效的广告数据");
    }
}
