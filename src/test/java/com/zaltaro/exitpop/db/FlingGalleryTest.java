/*
 * Puts a FlingGallery over five strings in an Activity, starts it at item 2, and feeds it
 * synthetic flings, checking that each moves the selection by exactly one item. fling calls
 * onFling directly with a down and an up event, then steps the scroll that onFling starts.
 */
package com.zaltaro.exitpop.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlingGalleryTest {

    private static void fling(FlingGallery gallery, float fromX, float toX) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0);
        MotionEvent up = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 50, 0);
        // Velocity is the drag distance times 100, so 50 to 250 gives 20000 px/s, far more than
        // one item needs.
        gallery.onFling(down, up, (toX - fromX) * 100, 0);
        // the scroll re-posts itself without delay: step it frame by frame, time advancing between frames
        for (int frame = 0; frame < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); frame++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
    }

    @Test
    public void aFlingMovesExactlyOneItemWhateverItsSpeed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlingGallery gallery = new FlingGallery(activity);
        gallery.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c", "d", "e"}));
        activity.setContentView(gallery);
        gallery.setSelection(2);
        // Idling first applies the layout and the selection before any fling.
        shadowOf(Looper.getMainLooper()).idle();

        fling(gallery, 50, 250);
        // A rightward drag moves to the previous item, 2 to 1; the two leftward drags then move 1
        // to 2 to 3.
        assertEquals(1, gallery.getSelectedItemPosition());
        fling(gallery, 250, 50);
        fling(gallery, 250, 50);
        assertEquals(3, gallery.getSelectedItemPosition());
    }
}
