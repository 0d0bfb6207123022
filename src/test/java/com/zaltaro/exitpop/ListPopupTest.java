/*
 * Runs StartPopupController against the AdServerStub that the StandIn rule starts, and checks the
 * list dialog it shows for a type 0 config. An APK already in external storage puts its ad first
 * and sets the title checked below. Ticking checkboxes writes 1s into the adapter's selected
 * array, one entry per row. Confirming closes the dialog, downloads only the ticked ads from the
 * server's /files/ path, and records counts in the type 0 DownloadDbHelper.
 */
package com.zaltaro.exitpop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaro.exitpop.db.DownloadDbHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ListPopupTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void downloadedAdComesFirstAndConfirmDownloadsOnlyTheTickedAds() throws Exception {
        // Overwrites the copied config in StandIn's temporary folder; the server reads app.json on
        // every request, so the change applies to the request below.
        standIn.write("app.json", "{\"type\": 0, \"enabled\": true}");
        File external = Environment.getExternalStorageDirectory();
        // Copying app301.apk before the request is what the ordering and title assertions depend
        // on: ad 301 is expected at index 0 and as the first row.
        Files.copy(standIn.data.resolve("files/app301.apk"), new File(external, "app301.apk").toPath());

        StartPopupController controller = new StartPopupController(standIn.host);
        controller.requestAds();
        // The ads arrive over the network, so the dialog appears only after waitFor has pumped the
        // main looper for a while.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();

        ListView list = StandIn.find(dialog.getWindow().getDecorView(), ListView.class);
        TextView title = StandIn.find(dialog.getWindow().getDecorView(), TextView.class);
        assertEquals("已经下载了以下应用，别忘了点击安装!", title.getText().toString());
        assertEquals("301", controller.adData.items[0].adId);
        assertEquals("101", controller.adData.items[3].adId);
        assertEquals("音乐播放器", StandIn.find(list.getChildAt(0), TextView.class).getText().toString());

        StandIn.find(list.getChildAt(1), CheckBox.class).performClick();
        StandIn.find(list.getChildAt(2), CheckBox.class).performClick();
        // There are five entries, one per row: rows 1 and 2 were ticked, while row 0 (the already
        // downloaded ad 301) and rows 3 and 4 stay 0.
        assertArrayEquals(new int[] {0, 1, 1, 0, 0}, controller.adapter.selected);
        StandIn.withText(dialog.getWindow().getDecorView(), "确定").performClick();

        // Downloads finish in the background, so this waits up to about 10 s for both ticked files
        // before checking the rest.
        StandIn.waitFor(() -> new File(external, "app102.apk").exists() && new File(external, "app201.apk").exists());
        assertFalse(dialog.isShowing());
        // Rows 3 and 4 were left unticked, so their APKs must never be written.
        assertFalse(new File(external, "app101.apk").exists());
        assertFalse(new File(external, "app302.apk").exists());
        DownloadDbHelper downloads = DownloadDbHelper.openByType(standIn.host, 0);
        // getCounts gives {view, click}, as DownloadDbHelperTest shows: 102 was shown and ticked,
        // giving {1, 1}, while 101 was only shown, giving {1, 0}.
        assertArrayEquals(new int[] {1, 1}, downloads.getCounts("102"));
        assertArrayEquals(new int[] {1, 0}, downloads.getCounts("101"));
        // The server logs every path, so this proves app201.apk was fetched from it rather than
        // found locally.
        assertTrue(standIn.server.requests.contains("/files/app201.apk"));
    }
}
