/*
 * Covers when StartPopupController reuses saved ads instead of fetching. A second controller soon
 * after a fetch shows the five saved ads in a FlingGallery with no new getAds.php request. A fresh
 * "getadtime" with nothing saved gives a toast and no request. It also checks that a dialog
 * already showing blocks another, that a config with enabled false shows none, and when
 * KitUtils.checkUpdate sets "change". Ad requests are counted from the path log kept by the
 * AdServerStub.
 */
package com.zaltaro.exitpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;

import com.kit.update.KitUtils;
import com.zaltaro.exitpop.db.FlingGallery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SavedDataTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Matches by prefix because each logged entry carries its query string when there is one.
     */
    private long adRequests() {
        return standIn.server.requests.stream().filter(r -> r.startsWith("/getAds.php")).count();
    }

    @Test
    public void aNewControllerWithinFiveSecondsShowsTheSavedAdsWithoutFetching() {
        new StartPopupController(standIn.host).requestAds();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog first = ShadowDialog.getLatestDialog();
        // Taken after the first popup, so the final assertion measures only what the second
        // controller requests.
        long fetched = adRequests();

        StartPopupController second = new StartPopupController(standIn.host);
        second.requestAds();
        // The second controller builds its own dialog, so waiting for an object other than first
        // tells when it has shown.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != first);
        FlingGallery gallery = StandIn.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), FlingGallery.class);
        assertEquals(5, gallery.getAdapter().getCount());
        assertEquals("离线地图", second.adData.items[4].title);
        // An unchanged count proves the second popup came from saved data alone.
        assertEquals(fetched, adRequests());
    }

    @Test
    public void noSavedDataOnTheSavedDataPathShowsAToast() {
        StartPopupController controller = new StartPopupController(standIn.host);
        // A current getadtime steers requestAds onto the saved-data path, but nothing was saved in
        // this test's fresh app data, hence the toast below.
        controller.prefs.edit().putLong("getadtime", System.currentTimeMillis()).commit();
        controller.requestAds();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有有效的广告数据", ShadowToast.getTextOfLatestToast());
        // Zero ad requests shows that the saved-data path does not fall back to fetching.
        assertEquals(0, adRequests());
    }

    @Test
    public void noSecondPopupWhileOneIsUpNorWhenTheConfigTurnsItOff() throws Exception {
        StartPopupController controller = new StartPopupController(standIn.host);
        controller.requestAds();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog shown = ShadowDialog.getLatestDialog();
        controller.requestAds();
        // The repeated requestAds still fetches the config. Waiting for the second getApp.php
        // request and then idling one more second of looper time gives any second dialog time to
        // appear before the check.
        StandIn.waitFor(() -> standIn.server.requests.stream().filter("/getApp.php"::equals).count() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(shown, ShadowDialog.getLatestDialog());

        // A new controller fetches this type 1 config with enabled false (the third getApp.php
        // request) and must still show nothing new.
        standIn.write("app.json", "{\"type\": 1, \"enabled\": false}");
        new StartPopupController(standIn.host).requestAds();
        StandIn.waitFor(() -> standIn.server.requests.stream().filter("/getApp.php"::equals).count() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkUpdateRaisesChangeWhenForcedOrWhenTheKitVersionChanged() {
        SharedPreferences kit = KitUtils.getPrefs(standIn.host);
        // The kit prefs hold no "change" yet, so the first unforced call is expected to set it.
        KitUtils.checkUpdate(standIn.host, false);
        assertTrue(kit.getBoolean("change", false));
        kit.edit().putBoolean("change", false).commit();
        // With nothing changed since the previous call, an unforced check leaves the cleared flag
        // false; the forced call below sets it anyway.
        KitUtils.checkUpdate(standIn.host, false);
        assertFalse(kit.getBoolean("change", false));
        KitUtils.checkUpdate(standIn.host, true);
        assertTrue(kit.getBoolean("change", false));
    }
}
