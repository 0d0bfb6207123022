/*
 * Adds one to the click count of a single record row on its own thread. run reads the row's
 * current click value through the helper, then writes that value plus one back with the helper's
 * updateFields.
 */
package com.zaltaro.exitpop.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

class ClickCountTask extends Thread {
	final RecordDbHelper helper;
	private final String taskId;
	ClickCountTask(RecordDbHelper helper, String id) {
		this.helper = helper;
		taskId = id;
	}
	@Override
	public void run() {
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.query("action",new String[] { "id", "click" }, "id=?", new String[] { taskId }, null, null, null);
		// When no row has this id, nothing is written.
		if (cursor.moveToNext()) {
			int count = cursor.getInt(cursor.getColumnIndex("click"));

			// 更新字段
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			map.put("click", (count + 1));
			helper.updateFields(taskId, map);
		}
		cursor.close();
	}

}
