/*
 * Renders the gallery's page-indicator strip on a worker thread, since it loads two assets and
 * draws a bitmap. It then sends the result to a handler that sets it on the view.
 */
package com.zaltaro.exitpop;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

// Background thread to build indicator point bitmap
class PointBitmapThread extends Thread {
    private final Context context;
    private final int selectedIndex;
    private final Handler handler;
    private final int pointCount;
    final StartPopupController popup;

    PointBitmapThread(StartPopupController popup, int pointCount, int selected, Context context, Handler handler) {
        this.popup = popup;
        this.pointCount = pointCount;
        this.selectedIndex = selected;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        // One dot is drawn per gallery item, and the dot at selectedIndex uses point_selected.png
        // instead of point_normal.png.
        Bitmap bmp = popup.buildIndicatorBitmap(this.pointCount, this.selectedIndex, this.context, "point_normal.png", "point_selected.png", 20);
        Message msg = new Message();
        msg.obj = bmp;
        this.handler.sendMessage(msg);
    }
}
