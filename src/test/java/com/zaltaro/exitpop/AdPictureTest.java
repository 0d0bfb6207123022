/*
 * Checks that gallery pictures are downloaded once and then decoded from the cache, that each page
 * takes its picture's size, and that a missing picture falls back to the placeholder. Native
 * graphics mode gives decoded bitmaps real pixels for centerPixel to read.
 */
package com.zaltaro.exitpop;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.Adapter;
import android.widget.ImageView;

import com.zaltaro.exitpop.db.FlingGallery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdPictureTest {

    @Rule
    public StandIn standIn = new StandIn();

    private static int centerPixel(ImageView view) {
        android.graphics.Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void galleryPictureIsFetchedOnceThenServedFromTheCacheAndAMissingOneShowsThePlaceholder() {
        new StartPopupController(standIn.host).requestAds();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        FlingGallery gallery = StandIn.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), FlingGallery.class);
        // Once the first page has a drawable, pic101 has been downloaded into the cache.
        StandIn.waitFor(() -> gallery.getChildCount() > 0 && ((ImageView) gallery.getChildAt(0)).getDrawable() != null);

        Adapter adapter = gallery.getAdapter();
        // Building position 0 again must use the cached file, which the single server request
        // below confirms.
        ImageView again = (ImageView) adapter.getView(0, null, gallery);
        ImageView missing = (ImageView) adapter.getView(4, null, gallery);
        StandIn.waitFor(() -> again.getDrawable() != null && missing.getDrawable() != null);

        assertEquals(0xffe53935, centerPixel(again));
        // 320 by 200 comes from the decoded bounds, through AdPagerAdapter's options callback.
        assertEquals(320, again.getLayoutParams().width);
        assertEquals(200, again.getLayoutParams().height);
        assertEquals(1, standIn.server.requests.stream().filter("/files/pic101.png"::equals).count());
        assertEquals(0xffcccccc, centerPixel(missing));
    }
}
