package com.zaltaro.exitpop;

import android.graphics.BitmapFactory;

public interface BitmapOptionsCallback2 {
    void onOptionsReady(BitmapFactory.Options options);
}
