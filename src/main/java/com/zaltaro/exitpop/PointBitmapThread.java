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

    PointBitmapThread(StartPopupController outer, int pointCount, int selected, Context ctx, Handler h) {
        super();
        this.popup = outer;
        this.pointCount = pointCount;
        this.selectedIndex = selected;
        this.context = ctx;
        this.handler = h;
    }

    @Override
    public void run() {
        Bitmap bmp = popup.buildIndicatorBitmap(this.pointCount, this.selectedIndex, this.context, "point_normal.png", "point_selected.png", 20);
        Message msg = new Message();
        msg.obj = bmp;
        this.handler.sendMessage(msg);
    }
}
