/*
 * Looks up areas one level down in the sys_area table of the bundled database. Provinces are the
 * rows whose parent id is "0", and cities and counties are the children of a chosen province or
 * city id. All three public methods go through getChildren, which opens the database, reads the
 * rows and closes it again on every call.
 */
package cn.callatec.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.callatec.app.activity.R;
import cn.callatec.app.utils.Custom_Item;

import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、县（区）查询：sys_area 中某地区的下一级
 */
public class BaseDBDao {

	public static List<Custom_Item> getProvinces(Context context) {
		return getChildren("0", context);
	}

	public static List<Custom_Item> getCitys(String provinceId, Context context) {
		return getChildren(provinceId, context);
	}

	public static List<Custom_Item> getCountrys(String cityId, Context context) {
		return getChildren(cityId, context);
	}

	/**
	 * Rows come back ordered by SYS_AREA_ID, each as Custom_Item(id, name). An id with no children
	 * gives an empty list, never null.
	 */
	private static List<Custom_Item> getChildren(String parentId, Context context) {
		List<Custom_Item> list = new ArrayList<Custom_Item>();
		// A new GYMDatabase is built on each call. It copies the raw resource into place only when
		// the database file does not exist yet.
		GYMDatabase mdb = new GYMDatabase(context, "weavedreamdata.db",
				"cn.callatec.app.activity", R.raw.weavedreamdata);
		mdb.openDatabase();
		SQLiteDatabase db = mdb.getDatabase();
		Cursor cursor = db.rawQuery(
				"select SYS_AREA_ID, SYS_AREA_NAME from sys_area where SYS_AREA_PARENT_ID=? order by SYS_AREA_ID",
				new String[] { String.valueOf(parentId) });
		while (cursor.moveToNext()) {
			list.add(new Custom_Item(cursor.getString(0), cursor.getString(1)));
		}
		cursor.close();
		mdb.closeDatabase();
		return list;
	}
}
