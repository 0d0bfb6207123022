/*
 * Logs to Android logcat and appends the same messages to eslog.txt on external storage. Every
 * call passes through logWithTag, which drops messages below minLevel unless forceDebug is set;
 * info and error add a condition flag that forceDebug also overrides. Since minLevel starts at
 * Log.ERROR, info("x") reaches logWithTag with Log.INFO (4), fails the check 6 <= 4 and is
 * dropped, while error messages are written.
 */
package com.zaltaro.exitpop.db;

import android.os.Environment;
import android.util.Log;

import com.kit.update.KitFiles;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EsLog {

	/**
	 * minLevel is computed from this value once, when the class loads, so changing it later does
	 * not alter minLevel itself.
	 */
	public static boolean forceDebug = false;
	
	// 日志文件名称
	protected final static String logFile = Environment.getExternalStorageDirectory().getPath() + "/eslog.txt";
	// 日志的最低等级
	protected static int minLevel = forceDebug ? Log.VERBOSE : Log.ERROR;

	// 是否启动日志追踪记录 false禁用日志记录(仅输出Android调试日志)
	protected static boolean enabled = true;

	// 设备端版本号
	protected static String versionName = KitFiles.getVersion();
	// 时间格式
	private static SimpleDateFormat timeFormat = new SimpleDateFormat(
			"MM-dd HH:mm:ss");

	/**
	 * 暴露给用户使用，指定级别的打印 默认TAG标签
	 * 
	 * @param level
	 * @param msg
	 */
	public static void logAtLevel(int level, String msg) {
		logWithTag(level, "Debug ES Frame - > > ", msg);
	}

	/**
	 * 暴露给用户使用，指定级别的打印 指定TAG标签
	 * 
	 * @param level
	 * @param tag
	 * @param msg
	 */
	public static void logWithTag(int level, String tag, String msg) {
		// Messages below minLevel go neither to logcat nor to the file; forceDebug, read at each
		// call, lets every level through.
		if ((forceDebug ? Log.VERBOSE : minLevel) <= level) {
			// A level outside VERBOSE through ERROR goes to logcat as debug and to the file with
			// an empty level letter.
			String levelName = "";
			switch (level) {
			case Log.VERBOSE:
				Log.v(tag, msg);
				levelName = "V";
				break;
			case Log.DEBUG:
				Log.d(tag, msg);
				levelName = "D";
				break;
			case Log.INFO:
				Log.i(tag, msg);
				levelName = "I";
				break;
			case Log.WARN:
				Log.w(tag, msg);
				levelName = "W";
				break;
			case Log.ERROR:
				Log.e(tag, msg);
				levelName = "E";
				break;
			default:
				Log.d(tag, "unknow level:" + msg);
				break;
			}

			if (enabled) {
				// Each file line holds the level letter, the version, the month-day and time, and
				// the message, each with its bracketed marker, and ends in a newline.
				String str = "[L]" + levelName + "-[V]" + versionName + "-[T]"
						+ timeFormat.format(new Date()) + "-[M]" + msg + "\n";
				appendToFile(str);
			}
		}
	}

	public static void printStack(Exception ex) {
		if (enabled)
			ex.printStackTrace();
	}

	public static void info(String msg) {
		infoIf(true, msg);
	}

	public static void infoIf(boolean condition, String msg) {
		if(forceDebug) {
			EsLog.logAtLevel(Log.INFO, msg);
		} else if (condition) {
			EsLog.logAtLevel(Log.INFO, msg);
		}
	}
	
	public static void error(String msg) {
		errorIf(true, msg);
	}

	public static void errorIf(boolean condition, String msg) {
		if(forceDebug) {
			EsLog.logAtLevel(Log.ERROR, msg);
		} else if (condition) {
			EsLog.logAtLevel(Log.ERROR, msg);
		}
	}	
	
	/**
	 * 追加字符串到指定的文件
	 * 
	 * @param str
	 */
	public static void appendToFile(String str) {

		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(logFile, true)));
			writer.write(str);
			writer.flush();
		} catch (FileNotFoundException ex) {
			try {
				File f = new File(logFile);
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} finally {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		} catch (Exception ex) {
			printStack(ex);
		} finally {
			// writer is still null if opening failed, so close throws and the empty catch absorbs
			// it.
			try {
				writer.close();
			} catch (Exception e) {
			}
		}
	}

}
