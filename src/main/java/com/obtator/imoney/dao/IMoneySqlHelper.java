/*
 * Opens imoney.db and creates the single product table the first time the database is opened.
 */
package com.obtator.imoney.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: PRODUCT_TABLE with ProductDao's columns.
 */
public class IMoneySqlHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "imoney.db";
	/**
	 * Raising this number runs onUpgrade on the next open, which drops the table and every stored
	 * row.
	 */
	private static final int DATABASE_VERSION = 1;

	public IMoneySqlHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column names come from ProductDao's constants, so renaming one there changes this
		// schema. The id column numbers its rows by itself.
		db.execSQL("CREATE TABLE PRODUCT_TABLE (" + ProductDao.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ProductDao.FIELD_PACKAGE_NAME + " TEXT, " + ProductDao.FIELD_APP_ID + " TEXT, "
				+ ProductDao.FIELD_APP_HOLD_DAY + " INTEGER, " + ProductDao.FIELD_TITLE + " TEXT, "
				+ ProductDao.FIELD_TIME_2_RUN + " INTEGER, " + ProductDao.FIELD_INSTALLED_DATE + " TEXT, "
				+ ProductDao.FIELD_GOLD + " INTEGER, " + ProductDao.FIELD_IMAGE + " TEXT, "
				+ ProductDao.FIELD_DES + " TEXT, " + ProductDao.FIELD_APP_LINK + " TEXT, "
				+ ProductDao.FIELD_KEY + " TEXT, " + ProductDao.FIELD_TOKEN + " TEXT, "
				+ ProductDao.FIELD_PASSED + " INTEGER, " + ProductDao.FIELD_CUR_TIME + " INTEGER, "
				+ ProductDao.FIELD_CODE + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No old rows are kept: every upgrade starts again from an empty table.
		db.execSQL("DROP TABLE IF EXISTS PRODUCT_TABLE");
		onCreate(db);
	}
}
