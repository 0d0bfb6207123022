/*
 * Stores download tasks, one row per ad id, in an "action" table of a SQLite file chosen by
 * openByType. saveTask inserts a task, or rewrites an existing one with dowload_state "0".
 * findPendingTask scans rows in that state to pick a task, consulting a retry counter kept per
 * task in SharedPreferences. Lookups by package report the row's id and "state", where "1" means
 * installed. Most methods open the database themselves and close it before returning.
 */
package com.zaltaro.exitpop.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltaro.exitpop.model.AdBatch;
import com.zaltaro.exitpop.model.AdItem;

import java.util.HashMap;
import java.util.Set;

/**
 * 下载任务数据库
 * 
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

	/**
	 * Both constructors hand version 1 to SQLiteOpenHelper, so the version argument has no effect.
	 */
	public DownloadDbHelper(Context context, String name, int version) {
		this(context,name,null, 1);
	}

	public DownloadDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, 1);
	}
	
	/**
	 * 按类型选择数据库
	 * @param ctx
	 * @param type
	 * @return
	 */
	public static DownloadDbHelper openByType(Context ctx,int type) {
		DownloadDbHelper db = null;
		// Type 1 selects "tdt_down_ad2.db"; 0 and every other value fall back to "tdt_down.db".
		switch (type) {
			case 0:
				db = open(ctx,"tdt_down.db");
				break;
			case 1:
				db = open(ctx,"tdt_down_ad2.db");
				break;
			default:
				db = open(ctx,"tdt_down.db");
				break;
		}
		return db;
	}

	public static DownloadDbHelper open(Context ctx,String name) {
		return new DownloadDbHelper(ctx,name, 2);
	}	
	
    /**
     * Copies the cursor's current row into task, then closes both the cursor and db, so the caller
     * must not touch either afterwards.
     */
    private void readTaskInfo(AdItem task, Cursor cursor, SQLiteDatabase db)
    {
        task.adId = cursor.getString(cursor.getColumnIndex("id"));
        task.packageName = cursor.getString(cursor.getColumnIndex("package"));
        task.title = cursor.getString(cursor.getColumnIndex("title"));
        task.downloadUrl = cursor.getString(cursor.getColumnIndex("url"));
        EsLog.info("DatabaseHelper.getDowloadTaskInfo(获取下载任务)" + task.downloadUrl);
        task.downloadState = cursor.getString(cursor.getColumnIndex("dowload_state"));
        cursor.close();
        db.close();
    }

    /**
     * 插入计数
     * @param task
     * @return
     */
	public long insertTask(AdItem task)
	{
		// An existing id is left unchanged and reported as -1. Otherwise the result is the new row
		// id from SQLiteDatabase.insert, which is also -1 when the insert fails.
		if (exists(task.adId))
		{
			return -1;
		}
		else
		{
			// Only id, package and the state and count columns are set here. title, url and
			// dowload_state stay NULL, so findPendingTask, which matches dowload_state "0", does
			// not pick up a row created by this method.
			ContentValues values = new ContentValues();
			values.put("id", task.adId);
			values.put("package", task.packageName);
			values.put("state", "0");
			values.put("view", "0");
			values.put("click", "0");

			SQLiteDatabase db = getWritableDatabase();
			long reval = db.insert("action", null, values);
			
			close();
            db.close();
			
			return reval;
		}
	}
	
	/**
	 * Always returns a non-null AdItem. If no row qualifies, its fields are left as the
	 * constructor set them. currentTaskId must not be null. "-1" takes the first pending row with
	 * a non-empty id. Any other value only matches that exact id, and only while ignoreRetryLimit is set
	 * or its retry count is below 2.
	 */
	public AdItem findPendingTask(Context context, boolean ignoreRetryLimit, String currentTaskId)
    {
        AdBatch batch = new AdBatch();
        AdItem task = new AdItem(batch);
        
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("action", new String[] {
                "id", "package", "dowload_state", "title", "url"
        }, "dowload_state=?", new String[] {
            "0"
        }, null, null, null);
        boolean ok = false;
        do
        { 
        	if(!cursor.moveToNext()) break;
            String taskId = cursor.getString(cursor.getColumnIndex("id"));
            if(taskId == null || taskId.equals("")) continue;
            if(currentTaskId.equals("-1")) {
                ok = true;
                break;
            }
            if(!currentTaskId.equals(taskId)) continue;
            // The retry count comes from a separate SharedPreferences file per task, named
            // "ad_retry" plus the id, under key "retry" with default 0. A row over the limit is
            // logged and the scan goes on.
            SharedPreferences sp = context.getSharedPreferences("ad_retry" + taskId, Context.MODE_PRIVATE);
            int retry = sp.getInt("retry", 0);
            if(ignoreRetryLimit || retry < 2)
            {
                ok = true;
                break;
            }
            EsLog.info("DatabaseHelper.getDowloadTaskInfo(当前任务超过了重试次数)" + retry);
        } while(true);
        // On a match the cursor still sits on the chosen row, so readTaskInfo reads that row and
        // does the closing; otherwise the cursor and database are closed here.
        if(ok) {
        	readTaskInfo(task, cursor, db);
        } else {
        	cursor.close();
            db.close();        	
        }
        return task;        
    }
	
	public void updateFields(String taskId, HashMap<String,String> maps) {
		SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        Set<String> keys = maps.keySet();
        // Each column name is trimmed; its value is fetched from the map under the key as given.
        for(String key:keys) {
        	String column = key.trim();
        	values.put(column, maps.get(key));
        }
		String where = "id=?";
        String[] whereValue = { taskId };
        // The logged number is the count of rows that update changed, 0 when no row has the id.
        EsLog.info("-----------update影响的行数------------"+db.update("action", values, where, whereValue));
        db.close();
	}

	/**
	 * 查询是否已经存在
	 * 
	 * @param value
	 * @return
	 */
	public boolean exists(String value) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT id FROM action WHERE id=?",new String[] { value });
		if (c.moveToNext()) {
			
			String id = c.getString(c.getColumnIndex("id"));
			int n = c.getColumnIndex("package");
			if (n > -1) {
				EsLog.info("DatabaseHelper.find()" + c.getString(n));
			}
			// Closing the helper closes its database; the next getReadableDatabase or
			// getWritableDatabase call reopens it.
			c.close();
			close();
			if (id != null) {
				return true;
			}
			return false;
		} else {
			c.close();
			close();
		}

		return false;
	}
	
	public void updateTask(AdItem task) {
		SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
		
		// Setting dowload_state back to "0" makes the task pending again for findPendingTask;
		// state, view and click keep their values.
		values.put("dowload_state", "0");
		values.put("package", task.packageName);
        values.put("title", task.title);
        values.put("url", task.downloadUrl);
        String where = "id=?";
        String[] whereValue = { task.adId };
        
        EsLog.info("-----------update------------"+db.update("action", values, where, whereValue));
        
        db.close();
	}

	/**
	 * 获取查看、点击计数
	 * 
	 * @return
	 */
	public int[] getCounts(String taskId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("action", new String[] { "id", "package", "state","view", "click" }, "id=?", new String[] { taskId }, null, null, null);
		int reval[] = new int[] { 0, 0 };
		if (cursor.moveToNext()) {
			
			int vi = cursor.getColumnIndex("view");
			if (vi > -1) {
				// A matching row must hold integer text in view and click, because
				// Integer.parseInt throws NumberFormatException on a NULL or non-numeric value.
				// Without a match both entries stay 0.
				reval[0] = Integer.parseInt(cursor.getString(vi));
			}
			vi = cursor.getColumnIndex("click");
			if (vi > -1) {
				reval[1] = Integer.parseInt(cursor.getString(vi));
			}
		}
		cursor.close();
		db.close();
		
		return reval;
	}
	
	public int saveTask(AdItem task)
    {
        // An existing id is rewritten by updateTask and reported as -1. A new id gets a complete
        // row with every state and count at "0", and the insert's row id is returned narrowed to
        // int.
        if(exists(task.adId))
        {
            updateTask(task);
            return -1;
        } else
        {
            ContentValues values = new ContentValues();
            values.put("id", task.adId);
            values.put("package", task.packageName);
            values.put("title", task.title);
            values.put("url", task.downloadUrl);
            values.put("dowload_state", "0");
            values.put("state", "0");
            values.put("view", "0");
            values.put("click", "0");
            SQLiteDatabase db = getWritableDatabase();
            long reval = db.insert("action", null, values);
            close();
            db.close();
            return (int)reval;
        }
    }

	/**
	 * 根据包名查询记录的id和状态
	 * 
	 * @param value
	 * @return
	 */
	public String[] findByPackage(String value) {
		// "package like ?" treats % and _ in value as wildcards and, for ASCII letters, ignores
		// case. Only the first matching row is used, and {"",""} is returned when none matches.
		String[] reval = {"",""};

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("action", new String[] { "id", "package", "state",
				"view", "click" }, "package like ?", new String[] { value }, null, null, null);
		if (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("id"));
			String state = c.getString(c.getColumnIndex("state"));
			reval[0] = id;
			reval[1] = state;
			c.close();
			close();
			db.close();
			return reval;
		} else {
			c.close();
			close();
			db.close();
		}
		return reval;
	}
	/**
	 * 查询是否已经安装
	 * 
	 * @param value
	 * @return
	 */
	public boolean isInstalled(String value) {
		boolean reval = false;

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("action", new String[] { "id", "package", "state" }, "package like ?", new String[] { value }, null, null, null);
		if (c.moveToNext()) {
			String state = c.getString(c.getColumnIndex("state"));
			// Only a "state" of exactly "1" on the first row matching the package pattern counts
			// as installed.
			if(state != null && state.equals("1")) {
				reval = true;
			}
			
			c.close();
			close();
			db.close();
			
			EsLog.info("-------------selectInstall 当前ad是否已经安装:"+reval);
		} else {
			c.close();
			close();
			db.close();
		}
		return reval;
	}	

	// -----继承重写方法----------
	// 创建时调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates the single "action" table. Because view and click have integer affinity, the
		// string "0" values written to them are stored as integers.
		EsLog.info("create a database" + db.toString());
		// 执行建表SQL语句
		db.execSQL("create table action(id int,package varchar(30),state varchar(2),view int,click int,title varchar(20),url varchar(100),dowload_state varchar(2))");
	}

	// 当数据库更新时调用
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades only log; the schema is not changed.
		EsLog.info("upgrade a database");
	}
	
}
