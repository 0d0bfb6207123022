package com.zaltaro.exitpop;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

// Handler to set image bitmap from message
class ImageSetHandler extends Handler {
    private final ImageView imageView;
    final StartPopupController popup;

    ImageSetHandler(StartPopupController outer, ImageView iv) {
        super();
        this.popup = outer;
        this.imageView = iv;
    }

    @Override
    public void handleMessage(Message msg) {
        imageView.setImageBitmap((Bitmap) msg.obj);
    }
}
