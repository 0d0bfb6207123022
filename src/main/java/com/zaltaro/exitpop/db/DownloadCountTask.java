/*
 * A background thread that raises the "dowload" count of one record row by one. It reads the
 * current value with a query on the helper's database and writes count plus one through
 * updateFields. A missing id leaves the table unchanged.
 */
package com.zaltaro.exitpop.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

class DownloadCountTask extends Thread {
    final RecordDbHelper helper;
    private final String taskId;
    DownloadCountTask(RecordDbHelper helper, String id) {
        this.helper = helper;
        taskId = id;
    }
    @Override
    public void run() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("action",new String[] { "id", "dowload" }, "id=?", new String[] { taskId }, null, null, null);
        if (cursor.moveToNext()) {
            int count = cursor.getInt(cursor.getColumnIndex("dowload"));
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            map.put("dowload", (count + 1));
            helper.updateFields(taskId, map);
        }
        cursor.close();
    }
}
