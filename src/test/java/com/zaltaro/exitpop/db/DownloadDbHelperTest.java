/*
 * Exercises the type 0 DownloadDbHelper. saveTask and insertTask return a positive value for a new
 * ad id and -1 for a repeat, but only saved tasks come back from findPendingTask. Its result also
 * depends on the retry count kept in the "ad_retry"+id preferences. updateFields then drives
 * getCounts, findByPackage and isInstalled.
 */
package com.zaltaro.exitpop.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zaltaro.exitpop.model.AdItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DownloadDbHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Robolectric gives each test fresh app data, so the store starts empty in both tests.
     */
    private final DownloadDbHelper tasks = DownloadDbHelper.openByType(context, 0);

    @Test
    public void aSavedTaskIsPendingWhileItsRetriesLast() {
        AdItem task = RecordDbHelperTest.ad("5", "com.example.a");
        task.title = "A";
        task.downloadUrl = "http://api.adserver.example:8001/files/a.apk";
        assertTrue(tasks.saveTask(task) > 0);
        assertEquals(-1, tasks.saveTask(task));

        // With "-1", the first pending task comes back with its title and URL as saved.
        AdItem first = tasks.findPendingTask(context, false, "-1");
        assertEquals("5", first.adId);
        assertEquals("A", first.title);
        assertEquals(task.downloadUrl, first.downloadUrl);
        assertEquals("5", tasks.findPendingTask(context, false, "5").adId);

        context.getSharedPreferences("ad_retry5", 0).edit().putInt("retry", 2).commit();
        // With retry set to 2 in ad_retry5, the false lookup finds nothing while the true one
        // still returns ad 5. An empty result is an AdItem whose adId is null, not null itself.
        assertNull(tasks.findPendingTask(context, false, "5").adId);
        assertEquals("5", tasks.findPendingTask(context, true, "5").adId);
        // Ad 6 was never saved, so even the true lookup finds nothing for it.
        assertNull(tasks.findPendingTask(context, true, "6").adId);
    }

    @Test
    public void anInsertedTaskKeepsCountsAndInstallStateByPackage() {
        assertTrue(tasks.insertTask(RecordDbHelperTest.ad("6", "com.example.b")) > 0);
        assertEquals(-1, tasks.insertTask(RecordDbHelperTest.ad("6", "com.example.b")));
        // An inserted task is not pending, unlike a saved one.
        assertNull(tasks.findPendingTask(context, false, "-1").adId);
        // Type 1 opens a separate store that does not see ad 6.
        assertFalse(DownloadDbHelper.openByType(context, 1).exists("6"));

        HashMap<String, String> fields = new HashMap<>();
        fields.put("view", "3");
        fields.put("click", "2");
        tasks.updateFields("6", fields);
        // getCounts returns {view, click}; an id that is not stored gives {0, 0}.
        assertArrayEquals(new int[] {3, 2}, tasks.getCounts("6"));
        assertArrayEquals(new int[] {0, 0}, tasks.getCounts("7"));

        // findByPackage gives {adId, state}, with state "0" after insert, and two empty strings
        // for an unknown package; setting state to "1" is what makes isInstalled report true.
        assertArrayEquals(new String[] {"6", "0"}, tasks.findByPackage("com.example.b"));
        assertArrayEquals(new String[] {"", ""}, tasks.findByPackage("com.example.c"));
        assertFalse(tasks.isInstalled("com.example.b"));
        fields.clear();
        fields.put("state", "1");
        tasks.updateFields("6", fields);
        assertTrue(tasks.isInstalled("com.example.b"));
    }
}
