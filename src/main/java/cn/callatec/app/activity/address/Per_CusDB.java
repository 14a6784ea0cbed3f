/*
 * Keeps addresses in one SQLite table in address.db, opened through a single shared helper built
 * from the application context. Rows map to Per_Cusitem field by field through values(), with the
 * boolean status stored as 1 or 0.
 */
package cn.callatec.app.activity.address;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的收货地址（address 表）
 */
public class Per_CusDB extends SQLiteOpenHelper {
	private static Per_CusDB instance;

	private Per_CusDB(Context context) {
		super(context, "address.db", null, 1);
	}

	/**
	 * synchronized so two threads calling this for the first time cannot create two helpers.
	 */
	public static synchronized Per_CusDB getInstance(Context context) {
		if (instance == null) {
			instance = new Per_CusDB(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the primary key, so a second insert with the same id fails.
		db.execSQL("create table address (id text primary key, name text, phone text, street text, yb text, pname text, cname text, status integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 所有地址，没有时为 null */
	public List<Per_Cusitem> queryAddress() {
		List<Per_Cusitem> list = new ArrayList<Per_Cusitem>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"select id, name, phone, street, yb, pname, cname, status from address", null);
		while (cursor.moveToNext()) {
			Per_Cusitem item = new Per_Cusitem();
			item.setId(cursor.getString(0));
			item.setName(cursor.getString(1));
			item.setPhone(cursor.getString(2));
			item.setStreet(cursor.getString(3));
			item.setYb(cursor.getString(4));
			item.setPname(cursor.getString(5));
			item.setCname(cursor.getString(6));
			// Only a stored 1 reads as true; any other value reads false.
			item.setStatus(cursor.getInt(7) == 1);
			list.add(item);
		}
		cursor.close();
		// An empty table returns null rather than an empty list, so callers must check for null.
		return list.isEmpty() ? null : list;
	}

	public boolean insertAddress(Per_Cusitem item) {
		// insert returns -1 on failure, such as a duplicate id, which becomes false.
		return getWritableDatabase().insert("address", null, values(item)) != -1;
	}

	public boolean updeteAddress(Per_Cusitem item) {
		// Matches on id and is true only if at least one row changed, so an unknown id gives
		// false. A null id becomes the text null through String.valueOf.
		return getWritableDatabase().update("address", values(item), "id=?",
				new String[] { String.valueOf(item.getId()) }) > 0;
	}

	private ContentValues values(Per_Cusitem item) {
		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("name", item.getName());
		values.put("phone", item.getPhone());
		values.put("street", item.getStreet());
		values.put("yb", item.getYb());
		values.put("pname", item.getPname());
		values.put("cname", item.getCname());
		values.put("status", item.isStatus() ? 1 : 0);
		return values;
	}
}
