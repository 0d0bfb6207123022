/*
 * Drives the popup by message code on the controller's handler. Code 10 means ads may be needed,
 * and code 1 shows the popup. Any other code, such as the -1 from postErrorMessage, clears
 * isShowing and toasts the message text.
 */
package com.zaltaro.exitpop;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zaltaro.exitpop.net.HttpRequester;

import java.util.HashMap;

class PopupMessageHandler extends Handler {
    final StartPopupController popup;

    PopupMessageHandler(StartPopupController popup) {
        this.popup = popup;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Code 10 does nothing unless shouldShowFloat allows it. With an adapter already
            // built, the ads are shown at once without any fetching.
            case 10:
                if (popup.shouldShowFloat()) {
                    // 判断数据是否加载
                    if (popup.adapter != null) {
                        popup.displayPopup();
                    } else {
                        // This is the time since the last successful ad fetch, and a stamp within
                        // the last 5000 ms blocks a new request. If the stamp was never set, the
                        // difference equals the current time, far above 5000, so a refresh is
                        // allowed.
                        long timeDiff = System.currentTimeMillis() - popup.prefs.getLong("getadtime", 0);
                        boolean refresh = true;
                        if (timeDiff != 0 && timeDiff <= 5000L) {
                            refresh = false;
                        }
                        if (refresh && popup.isUpdateDue()) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("page", String.valueOf(popup.page));
                            params.put("type", "start");
                            HttpRequester.request(popup.context, "https://api.adserver.example:8001/getAds.php", params, popup.adCallback);
                        } else {
                            // Without a due refresh, stored data is checked on a worker thread,
                            // which queues code 1 or an error.
                            new AdDataCheckThread(this).start();
                        }
                    }
                }
                break;
            case 1:
                popup.displayPopup();
                break;
            default:
                // The toast casts msg.obj to CharSequence, so any message reaching this branch
                // must carry text.
                popup.isShowing = false;
                Toast.makeText(popup.context, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
