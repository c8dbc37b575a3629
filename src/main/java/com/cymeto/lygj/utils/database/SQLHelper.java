/*
 * Single SQLiteOpenHelper for the app database, tied to the application context.
 */
package com.cymeto.lygj.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库。表由DBManager的create*方法创建。
 */
public class SQLHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "lygj.db";
	private static final int VERSION = 1;
	private static SQLHelper instance;
	private Context context;

	private SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	public static synchronized SQLHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A new helper is made when none exists or the given application context differs from the
		// one held; synchronized keeps concurrent callers from making two.
		if (instance == null || instance.context != app) {
			instance = new SQLHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Empty: version 1 has no upgrade steps.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
