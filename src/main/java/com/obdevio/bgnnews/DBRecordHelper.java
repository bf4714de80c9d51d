/*
 * Opens the app's settings SQLite database (version 1) and hands out one process-wide handle
 * through getInstance. The helper creates the settings table when the database is first created.
 * If opening for writing fails, it opens the file at the fixed path directly.
 */
package com.obdevio.bgnnews;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBRecordHelper extends SQLiteOpenHelper {
	private static String DB_PATH_KAYIT = "data/data/com.obdevio.bgnnews/databases/";

	private static String DB_NAME_KAYIT = "settings.db";

	private SQLiteDatabase myDataBase_kayit;

	/**
	 * Cached handle; once it is set, later getInstance calls return it without opening the
	 * database again.
	 */
	private static SQLiteDatabase gDB;

	public static SQLiteDatabase getInstance(Context ctx) {
		if (gDB == null) {
			DBRecordHelper tData = new DBRecordHelper(ctx);
			tData.openDataBase();
			gDB = tData.myDataBase_kayit;
		}
		return gDB;
	}

	public DBRecordHelper(Context context) {
		super(context, DB_NAME_KAYIT, null, 1);
		openDataBase();
	}

	public void openDataBase() {
		String myPath = DB_PATH_KAYIT + DB_NAME_KAYIT;

		try {
			myDataBase_kayit = getWritableDatabase();
		} catch (SQLiteException sqle) {
			// Fall back to opening the database file directly
			Log.d("DEBUGTAG", "OpenMyDatabase error");
			// Without CREATE_IF_NECESSARY, this opens read-write only a file that already exists.
			myDataBase_kayit = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}

	}

	@Override
	public synchronized void close() {

		if (myDataBase_kayit != null)
			myDataBase_kayit.close();

		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("MobiLog", "DB Create");
		final String sqlStr = "CREATE TABLE settings (name TEXT, _id INTEGER PRIMARY KEY, catID INTEGER, active INTEGER, sira INTEGER,color TEXT)";
		db.execSQL(sqlStr);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
