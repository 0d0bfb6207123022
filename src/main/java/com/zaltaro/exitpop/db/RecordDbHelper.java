/*
 * Keeps per-ad view, click and download counters in the "action" table of a SQLite file, one row
 * per ad id. insertRecord both creates rows and counts later views. countClick and countDownload
 * raise the other counters on background threads through updateFields. dumpAll serialises every
 * row into one string. Instances come only from openDefault or openNamed, since the constructors
 * are private.
 */
package com.zaltaro.exitpop.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltaro.exitpop.model.AdItem;

import java.util.HashMap;
import java.util.Set;

/**
 * 广告查看、点击、下载计数数据表
 * 
 */
public class RecordDbHelper extends SQLiteOpenHelper {

	private RecordDbHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	private RecordDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * 打开计数数据库
	 * 
	 * @param ctx
	 * @param type
	 * @return
	 */
	public static RecordDbHelper openDefault(Context ctx, int type) {
		// The type argument is not used; every call opens "zdt_record.db0".
		return openNamed(ctx, "zdt_record.db0");
	}

	public static RecordDbHelper openNamed(Context ctx, String name) {
		return new RecordDbHelper(ctx, name, 1);
	}

	/**
	 * 记录查看计数
	 * 
	 * @param adId
	 */
	private void incrementView(String adId) {
		// Reads the current view value and writes that value plus one through updateFields; if no
		// row has the id, nothing changes.
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = db.query("action",
				new String[] { "id", "view" }, 	"id=?", new String[] { adId }, null, null, null);
		if (cursor.moveToNext()) {
			int count = cursor.getInt(cursor.getColumnIndex("view"));

			// 更新字段
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			map.put("view", (count + 1));
			updateFields(adId, map);
		}
		cursor.close();
	}

	/**
	 * 插入计数
	 * 
	 * @param ad
	 * @return
	 */
	public long insertRecord(AdItem ad) {
		// A known ad counts as one more view and returns -1. A new ad starts with view 1, so its
		// first sighting is already counted, and the insert's row id is returned.
		if (exists(ad.adId)) {
			// 记录查看计数
			incrementView(ad.adId);
			return -1;
		} else {
			ContentValues values = new ContentValues();
			values.put("id", ad.adId);
			values.put("package", ad.packageName);
			values.put("dowload", 0);
			values.put("view", 1);
			values.put("click", 0);

			SQLiteDatabase db = getWritableDatabase();
			long reval = db.insert("action", null, values);

			close();

			return reval;
		}
		
	}

	/**
	 * 获取所有数据
	 * 
	 * @return
	 */
	public String dumpAll() {
		// Rows come out as id, view, click and dowload separated by commas, with rows joined by
		// "@". For example, two rows give "a,3,1,0@b,1,0,0"; an empty table yields "", and a NULL
		// value shows as "null".
		StringBuffer sb = new StringBuffer();

		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = db.query("action", null, null, null, null, null, null);

		// 遍历出表里面的所有值
		while (cursor.moveToNext()) {
			// 按列名取出字段的值
			String adId = cursor.getString(cursor.getColumnIndex("id"));
			String viewCount = cursor.getString(cursor.getColumnIndex("view"));
			String clickCount = cursor
					.getString(cursor.getColumnIndex("click"));
			String installCount = cursor.getString(cursor
					.getColumnIndex("dowload"));
			String packageName = cursor.getString(cursor
					.getColumnIndex("package"));

			EsLog.info("id: " + adId);

			// view click dowload package
			sb.append(adId).append(",");

			EsLog.info("view: " + viewCount);
			sb.append(viewCount).append(",");

			EsLog.info("click: " + clickCount);
			sb.append(clickCount).append(",");

			EsLog.info("dowload: " + installCount);
			sb.append(installCount).append("@");

			EsLog.info("pn: " + packageName);

			EsLog.info("-------------new getAllData------------");
		}

		cursor.close();
		close();

		// Removes the "@" after the last row; with no rows sb is empty and nothing is removed.
		if (sb.length() > 1) {
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();

	}

	public void updateFields(String id, HashMap<String, Integer> maps) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();

		Set<String> keys = maps.keySet();
		for (String key : keys) {
			String column = key.trim();
			// Each column name is trimmed; its value is fetched from the map under the key as given.
			values.put(column, maps.get(key));
		}

		String where = "id=?";
		String[] whereValue = { id };
		int re = db.update("action", values, where, whereValue);

		EsLog.info("-----------new update影响的行数------------" + re);

		// Closing the helper also closes db; the next get database call reopens it.
		close();
	}

	/**
	 * 查询是否已经存在
	 * 
	 * @param value
	 * @return
	 */
	public boolean exists(String value) {
		boolean bl = false;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT id FROM action WHERE id=?", new String[] { value });
		if (c.moveToNext()) {
			// 按列名取出字段的值
			String id = c.getString(c.getColumnIndex("id"));
			int n = c.getColumnIndex("package");
			if (n > -1) {
				EsLog.info("NewDatabaseHelper.find(new )" + c.getString(n));
			}
			c.close();
			db.close();

			if (id != null) {
				bl = true;
			}

		} else {
			c.close();
			close();
		}

		return bl;
	}

	// ========= 重置table ========================//
	/**
	 * 重置表格
	 */
	public void resetTable() {
		// Dropping and recreating the table deletes every counter; the new schema matches
		// onCreate.
		SQLiteDatabase db = getWritableDatabase();
		String sql = "DROP TABLE action";
		db.execSQL(sql);
		sql = "create table action(id TEXT,package TEXT,dowload int,view int,click int)";
		db.execSQL(sql);
		close();
	}

	// =========广告点击汇报==========================//
	/**
	 * 增加点击计数
	 * 
	 * @param adId
	 */
	public void countClick(String adId) {

		// Returns at once; the click is counted later on a new thread started for each call.
		new ClickCountTask(this, adId).start();
	}

	// =========广告安装汇报==========================//
	/**
	 * 增加安装计数
	 * 
	 * @param taskId
	 */
	public void countDownload(String taskId) {

		// Works like countClick, but for the "dowload" column through DownloadCountTask.
		new DownloadCountTask(this, taskId).start();
	}

	// -----继承重写方法----------
	// 创建时调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("create a database");
		db.execSQL("create table action(id TEXT,package TEXT,dowload int,view int,click int)");
	}

	// 当数据库更新时调用
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only prints the versions; the schema stays as it is.
		System.out.println("upgrade a database" + oldVersion + " " + newVersion);
	}

}
