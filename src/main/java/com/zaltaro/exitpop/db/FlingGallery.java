/*
 * A Gallery that moves exactly one item per fling and ignores the fling's speed, since onFling
 * never calls the superclass.
 */
package com.zaltaro.exitpop.db;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class FlingGallery extends Gallery {

    public FlingGallery(Context context) {
        this(context, null);
    }

    public FlingGallery(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Equal x positions count as not moving right, so such a fling advances with DPAD_RIGHT.
     */
    private boolean isMovingRight(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Move one item per fling by simulating a D-pad key press.
        onKeyDown(isMovingRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT
                : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        // Returning true marks the fling as handled.
        return true;
    }
}
