/*
 * Provides a SQLiteDatabase backed by a file in the app's data directory that is seeded from a raw
 * resource. openDatabase copies the resource to dbPath only when no file is there, then opens the
 * file read-write. getDatabase returns null until openDatabase has run, and closeDatabase should
 * follow each use.
 */
package cn.callatec.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.callatec.app.activity.job.DemoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 数据库文件：raw 资源中的数据库在应用数据目录下没有时先复制过去，再打开
 */
public class GYMDatabase {
	private Context context;
	private String dbPath;
	private int rawRes;
	private SQLiteDatabase database;

	public GYMDatabase(Context context, String dbName, String appPackage, int rawRes) {
		// 调用者的 Context 可能未赋值，此时用应用的 Context
		this.context = context != null ? context : DemoApplication.getInstance();
		// For example, "cn.callatec.app.activity" and "weavedreamdata.db" give
		// /data/data/cn.callatec.app.activity/weavedreamdata.db.
		this.dbPath = "/data/data/" + appPackage + "/" + dbName;
		this.rawRes = rawRes;
	}

	public void openDatabase() {
		File file = new File(dbPath);
		// An existing file is never overwritten, so writes made to it persist and a changed raw
		// resource is not copied again.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try {
				InputStream is = context.getResources().openRawResource(rawRes);
				FileOutputStream fos = new FileOutputStream(dbPath);
				byte[] buffer = new byte[8192];
				int count;
				// Copies in 8 KB chunks until read returns -1 at the end of the resource.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			} catch (Exception e) {
				// A failed copy is only printed, and the method still goes on to open the path.
				e.printStackTrace();
			}
		}
		database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		// Skipped when openDatabase was never called and database is still null.
		if (database != null) {
			database.close();
		}
	}
}
