/*
 * Checks RecordDbHelper for type 0. insertRecord counts a view on every call and returns a
 * positive value for a new id and -1 for a repeat. countClick and countDownload take effect
 * asynchronously, and resetTable empties the table. dumpAll writes each record as
 * id,views,clicks,downloads, with records joined by @.
 */
package com.zaltaro.exitpop.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zaltaro.exitpop.StandIn;
import com.zaltaro.exitpop.model.AdItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordDbHelperTest {

    /**
     * Builds an AdItem with only its id and package set; DownloadDbHelperTest uses it too.
     */
    static AdItem ad(String id, String packageName) {
        AdItem item = new AdItem(null);
        item.adId = id;
        item.packageName = packageName;
        return item;
    }

    @Test
    public void insertCountsViewsAndTheCountThreadsRaiseClicksAndDownloads() {
        Context context = RuntimeEnvironment.getApplication();
        RecordDbHelper records = RecordDbHelper.openDefault(context, 0);
        assertTrue(records.insertRecord(ad("7", "com.example.a")) > 0);
        assertEquals(-1, records.insertRecord(ad("7", "com.example.a")));
        assertTrue(records.insertRecord(ad("8", "com.example.b")) > 0);

        // the counts are written by a thread of their own, on this helper: read through another one
        records.countClick("7");
        // Ad 7 was inserted twice and the repeat still counted, so it has 2 views, then 1 click
        // after countClick: "7,2,1,0"; ad 8 has one view.
        StandIn.waitFor(() -> RecordDbHelper.openDefault(context, 0).dumpAll().equals("7,2,1,0@8,1,0,0"));
        records.countDownload("8");
        // Only the download field of ad 8 changes, to 1.
        StandIn.waitFor(() -> RecordDbHelper.openDefault(context, 0).dumpAll().equals("7,2,1,0@8,1,0,1"));
        assertTrue(records.exists("8"));
        assertFalse(records.exists("9"));

        records.resetTable();
        // resetTable removes every record, so nothing is dumped and ad 7 no longer exists.
        assertEquals("", records.dumpAll());
        assertFalse(records.exists("7"));
    }
}
