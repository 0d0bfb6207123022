/*
 * Checks that one requestAds call pages through all three categories, shows their five ads in the
 * gallery and records one view for each.
 */
package com.zaltaro.exitpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.zaltaro.exitpop.adapter.AdPagerAdapter;
import com.zaltaro.exitpop.db.DownloadDbHelper;
import com.zaltaro.exitpop.db.FlingGallery;
import com.zaltaro.exitpop.db.RecordDbHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryPopupTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void requestAdsShowsEveryPagedAdInTheGalleryAndRecordsOneViewEach() {
        StartPopupController controller = new StartPopupController(standIn.host);
        controller.requestAds();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        FlingGallery gallery = StandIn.find(dialog.getWindow().getDecorView(), FlingGallery.class);
        // The gallery is backed by the picture adapter, not the list one.
        assertTrue(gallery.getAdapter() instanceof AdPagerAdapter);
        assertEquals(5, gallery.getAdapter().getCount());
        // A request for page 3 shows that paging reached the last category.
        assertTrue(standIn.server.requests.stream().anyMatch(r -> r.startsWith("/getAds.php") && r.contains("page=3")));

        String records = RecordDbHelper.openDefault(standIn.host, 0).dumpAll();
        DownloadDbHelper downloads = DownloadDbHelper.openByType(standIn.host, 0);
        // Every ad, whatever its page, has a record row with one view, a per-show view count of 1
        // and a download row.
        for (String id : new String[] {"101", "102", "201", "301", "302"}) {
            assertTrue(records, records.contains(id + ",1,0,0"));
            assertEquals(1, controller.showCounts.get(id)[0]);
            assertTrue(downloads.exists(id));
        }
    }
}
