/*
 * Puts a Bitmap carried in a message's obj into one ImageView. PointBitmapThread posts its
 * rendered indicator here, so the view is updated on the thread that built this handler.
 */
package com.zaltaro.exitpop;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

// Handler to set image bitmap from message
class ImageSetHandler extends Handler {
    private final ImageView imageView;
    final StartPopupController popup;

    ImageSetHandler(StartPopupController popup, ImageView imageView) {
        this.popup = popup;
        this.imageView = imageView;
    }

    @Override
    public void handleMessage(Message msg) {
        imageView.setImageBitmap((Bitmap) msg.obj);
    }
}
