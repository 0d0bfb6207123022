/*
 * Checks the three request failures that end in a toast and no dialog: no network, a failing
 * getAds.php, and every ad category empty.
 */
package com.zaltaro.exitpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ErrorToastTest {

    @Rule
    public StandIn standIn = new StandIn();

    private String toastAfterRequest() {
        new StartPopupController(standIn.host).requestAds();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(ShadowDialog.getLatestDialog());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void noNetwork() {
        // A null active network is what BitmapAssetLoader.isNetworkAvailable reports as no
        // network.
        shadowOf((ConnectivityManager) standIn.host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("没有网络连接", toastAfterRequest());
    }

    @Test
    public void failingGetAdsShowsTheServersMessage() {
        // Removing the ads directory makes getAds.php fail, and the toast shows the error text
        // from the server's reply.
        for (File page : standIn.data.resolve("ads").toFile().listFiles()) {
            page.delete();
        }
        standIn.data.resolve("ads").toFile().delete();
        assertEquals("广告服务暂时不可用", toastAfterRequest());
    }

    @Test
    public void everyCategoryEmpty() throws Exception {
        for (int page = 1; page <= 3; page++) {
            // Pages 1 to 3 each serve an empty list, so no category yields an ad.
            standIn.write("ads/" + page + ".json", "[]");
        }
        assertEquals("没有有效广告数据", toastAfterRequest());
    }
}
