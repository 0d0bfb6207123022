/*
 * Runs on the handler's thread after a BitmapLoadTask finishes and puts the loaded bitmap into its
 * image view. It skips the view if it has since been reused for another image. It may substitute
 * the bundled img_bg.png, then reads only the bounds of the cached picture file to report its size
 * to an optional callback.
 */
package com.zaltaro.exitpop;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.zaltaro.exitpop.db.BitmapAssetLoader;

// Handler to display bitmap on the UI thread
class BitmapDisplayHandler extends Handler {
    private final View targetView;
    private final boolean useDefault;
    final BitmapLoadTask loader;
    private final String tag;
    private final BitmapOptionsCallback optionsCallback;

    BitmapDisplayHandler(BitmapLoadTask loader, View view, String tag, boolean useDefault, BitmapOptionsCallback optionsCallback) {
        this.loader = loader;
        this.targetView = view;
        this.tag = tag;
        this.useDefault = useDefault;
        this.optionsCallback = optionsCallback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (targetView instanceof ImageView) {
            // The view's tag must still equal this request's tag. A recycled view now tagged for a
            // different image is left untouched, so a late load cannot overwrite it.
            if (tag.equals(((ImageView) targetView).getTag())) {
                // 判断是否使用默认图片
                if (loader.bitmap == null && useDefault)
                    loader.bitmap = BitmapAssetLoader.loadAsset(loader.popup.context, "img_bg.png");

                ((ImageView) targetView).setImageBitmap(loader.bitmap);
                ((ImageView) targetView).setBackgroundDrawable(null);
                // Without a cache there is no file to measure, so the size callback is skipped.
                if (loader.popup.adCache == null) {
                    return;
                }
                if (optionsCallback != null) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    // The cache file is named from the part of the tag after the last slash plus
                    // _pic; for a tag ending in /b.png, the path is the cache path followed by
                    // b.png_pic.
                    String imageFileName = tag.substring(tag.lastIndexOf("/") + 1);
                    String imagePath = loader.popup.adCache.getCachePath() + imageFileName + "_pic";
                    BitmapFactory.decodeFile(imagePath, opts);
                    // A missing or undecodable file leaves both bounds at zero, so the callback
                    // only fires for a readable picture.
                    if (opts.outHeight != 0 && opts.outWidth != 0)
                        optionsCallback.onOptionsReady(opts);
                }
            }
        }
    }
}
