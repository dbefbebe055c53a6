package com.project.doctor.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's local database, file "doctor.db" in the app's databases directory. It holds the
 * collected articles: table collect(id, title, text, pic, click, dtime, url), all TEXT, id the
 * article id and primary key, so an article is kept once.
 */
public class DBManager {
	public static final String DB_NAME = "doctor.db";
	/**
	 * One handle is shared by every caller; it is read and replaced only inside the synchronized
	 * getter.
	 */
	private static SQLiteDatabase db;

	/** The open database, created with its table on first use; callers must not close it. */
	public static synchronized SQLiteDatabase getDBconnection(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		// Reopens when the cached handle was closed or belongs to another database path, so a
		// stale handle is never returned.
		if (db == null || !db.isOpen() || !path.equals(db.getPath())) {
			db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			// IF NOT EXISTS turns this into a no-op on every reopen after the first.
			db.execSQL("CREATE TABLE IF NOT EXISTS collect (id TEXT PRIMARY KEY,"
					+ " title TEXT, text TEXT, pic TEXT, click TEXT, dtime TEXT, url TEXT)");
		}
		return db;
	}
}
