/*
 * Shows and closes the popup twice on one controller and checks the view and click totals in the
 * database after each close.
 */
package com.zaltaro.exitpop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.zaltaro.exitpop.db.DownloadDbHelper;
import com.zaltaro.exitpop.db.FlingGallery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClosePopupTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Waits for a dialog other than previous and optionally clicks the first gallery ad. It then
     * checks that the close button stays hidden until two seconds of looper time pass, and that
     * clicking it dismisses the dialog and clears isShowing.
     */
    private Dialog showAndClose(StartPopupController controller, Dialog previous, boolean clickFirstAd) {
        controller.requestAds();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != previous);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (clickFirstAd) {
            StandIn.find(dialog.getWindow().getDecorView(), FlingGallery.class).performItemClick(null, 0, 0);
        }
        assertEquals(View.GONE, controller.closeButton.getVisibility());
        // Looper time is advanced here, not real time, and that is what reveals the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, controller.closeButton.getVisibility());
        controller.closeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(controller.isShowing);
        return dialog;
    }

    @Test
    public void closingReportsThisShowsViewsAndClicksAndThePopupShowsAgain() {
        StartPopupController controller = new StartPopupController(standIn.host);
        DownloadDbHelper downloads = DownloadDbHelper.openByType(standIn.host, 0);

        Dialog first = showAndClose(controller, null, true);
        // After the first close, 101 has one view and one click, and 102 has one view and no
        // clicks.
        assertArrayEquals(new int[] {1, 1}, downloads.getCounts("101"));
        assertArrayEquals(new int[] {1, 0}, downloads.getCounts("102"));

        // The second show gets a new dialog, and its counts add to the first: 101 reaches 2 views
        // and keeps its one click.
        Dialog second = showAndClose(controller, first, false);
        assertNotSame(first, second);
        assertArrayEquals(new int[] {2, 1}, downloads.getCounts("101"));
        assertArrayEquals(new int[] {2, 0}, downloads.getCounts("302"));
    }
}
