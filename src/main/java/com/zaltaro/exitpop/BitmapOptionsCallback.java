/*
 * Lets a caller react to decoded bitmap bounds, as AdPagerAdapter does to size its pages.
 */
package com.zaltaro.exitpop;

import android.graphics.BitmapFactory;

public interface BitmapOptionsCallback {
    void onOptionsReady(BitmapFactory.Options options);
}
