/*
 * Checks a click on a gallery ad from end to end, and the failure path of a direct download. The
 * first test shows the popup, clicks position 1 and waits for the installer intent. It then
 * compares the saved file with the served one and checks the click count and the database rows.
 * The second test calls startDown with an ad whose file does not exist and checks its retry count.
 */
package com.zaltaro.exitpop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.zaltaro.exitpop.db.DownloadDbHelper;
import com.zaltaro.exitpop.db.FlingGallery;
import com.zaltaro.exitpop.db.RecordDbHelper;
import com.zaltaro.exitpop.model.AdItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdClickTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void clickingAGalleryAdDownloadsItsApkAndStartsTheInstaller() throws Exception {
        StartPopupController controller = new StartPopupController(standIn.host);
        controller.requestAds();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        FlingGallery gallery = StandIn.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), FlingGallery.class);
        // Position 1 is the second ad, 102, whose file is app102.apk.
        gallery.performItemClick(null, 1, 1);

        // A lambda cannot assign a local variable, so the started intent is kept in a one-element
        // array.
        Intent[] install = new Intent[1];
        StandIn.waitFor(() -> (install[0] = shadowOf(standIn.host).getNextStartedActivity()) != null);
        File apk = new File(Environment.getExternalStorageDirectory(), "app102.apk");
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(apk.getPath(), install[0].getData().getPath());
        assertArrayEquals(Files.readAllBytes(standIn.data.resolve("files/app102.apk")), Files.readAllBytes(apk.toPath()));
        assertEquals(1, controller.showCounts.get("102")[1]);
        // the task is marked done: no row is pending any more
        assertNull(DownloadDbHelper.openByType(standIn.host, 0).findPendingTask(standIn.host, false, "-1").adId);
        // The last field rises from 0 to 1 through countDownload on the download thread, so this
        // is polled as well.
        StandIn.waitFor(() -> RecordDbHelper.openDefault(standIn.host, 0).dumpAll().contains("102,1,0,1"));
    }

    @Test
    public void aFailedDownloadRaisesTheRetryCount() {
        StartPopupController controller = new StartPopupController(standIn.host);
        // A null batch is enough, since startDown reads only adId and downloadUrl.
        AdItem item = new AdItem(null);
        item.adId = "999";
        item.downloadUrl = "https://api.adserver.example:8001/files/missing.apk";
        controller.startDown(item);
        StandIn.waitFor(() -> standIn.host.getSharedPreferences("ad_retry999", 0).getInt("retry", 0) == 1);
        // The task row was saved before the download failed.
        assertTrue(DownloadDbHelper.openByType(standIn.host, 0).exists("999"));
        // No popup was shown, so isShowing is still false.
        assertTrue(controller.shouldShowFloat());
    }
}
