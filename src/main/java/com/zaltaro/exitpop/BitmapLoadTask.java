/*
 * Background task that fetches one image from the activity's adCache and hands it to a
 * BitmapDisplayHandler, which applies it to the view on the handler's thread.
 */
package com.zaltaro.exitpop;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zaltaro.exitpop.loader.BackgroundTask;
import com.zaltaro.exitpop.loader.ImageCacheKey;

class BitmapLoadTask extends BackgroundTask {
    /**
     * Written by execute on the worker and read by the display handler after the message arrives.
     * It stays null if the cache returns nothing.
     */
    Bitmap bitmap = null;
    Handler displayHandler;
    private final ImageCacheKey source;
    final BaseActivity popup;

    BitmapLoadTask(BaseActivity popup, String taskId, ImageCacheKey source, View imgView, String tag, boolean useDefault, BitmapOptionsCallback optionsCallback) {
        super(taskId);
        this.popup = popup;
        this.source = source;
        // The handler is created in the constructor, so it binds to the constructing thread's
        // looper, not the worker that runs execute.
        this.displayHandler = new BitmapDisplayHandler(this, imgView, tag, useDefault, optionsCallback);
    }

    @Override
    public void execute() {
        bitmap = popup.adCache.get(source);
        Message msg = new Message();
        displayHandler.sendMessage(msg);
    }
}
