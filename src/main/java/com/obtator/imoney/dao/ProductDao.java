/*
 * Stores app offers in PRODUCT_TABLE of an SQLite database reached through IMoneySqlHelper, and
 * looks them up by package name. Each public read or write opens the writable database itself,
 * does its work and closes it again, so callers never call open or close around them. addOrUpdate
 * first looks the package up with getProduct, then either updates that row by its _id or inserts a
 * new one. getList returns rows whose passed column is 0 and getListPassTime returns rows where it
 * is 1. Both map each row into a Product the same way getProduct does.
 */
package com.obtator.imoney.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtator.imoney.model.Product;
import com.obtator.imoney.utility.DBUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductDao {
	/**
	 * Column names of PRODUCT_TABLE. Every read and write here goes through these constants, and a
	 * rename must match the real table, because getColumnIndexOrThrow throws on a column name it
	 * cannot find.
	 */
	public static final String FIELD_ID = "_id";
	public static final String FIELD_PACKAGE_NAME = "package_name";
	public static final String FIELD_APP_ID = "app_id";
	public static final String FIELD_APP_HOLD_DAY = "appHoldDay";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_TIME_2_RUN = "timeToRunApp";
	public static final String FIELD_INSTALLED_DATE = "installedDate";
	public static final String FIELD_GOLD = "gold";
	public static final String FIELD_IMAGE = "image";
	public static final String FIELD_DES = "description";
	public static final String FIELD_APP_LINK = "appLink";
	public static final String FIELD_KEY = "key";
	public static final String FIELD_TOKEN = "token";
	/**
	 * Stored as an integer, 1 for true and 0 for false. getList and getListPassTime filter on
	 * exactly these two values.
	 */
	public static final String FIELD_PASSED = "passed";
	public static final String FIELD_CUR_TIME = "cur_time";
	public static final String FIELD_CODE = "code";
	
	// Singleton reference of this class
	private static ProductDao instance = null;
	// Instance of the Database Helper
	private IMoneySqlHelper dbHelper;
	// Reference to actual database
	private SQLiteDatabase db;

	/**
	 * Creates one shared instance on the first call. Later calls return that same instance and do
	 * not use their context argument.
	 */
	public static ProductDao getInstance(Context context) {
		if (instance == null) {
			instance = new ProductDao(context);
		}
		return instance;
	}

	/**
	 * Points db at the helper's writable database. A RuntimeException is swallowed, which leaves
	 * db unchanged.
	 */
	public void open() {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (RuntimeException ex) {

		}
	}

	/**
	 * Closes whatever db currently refers to. Every DAO method ends with this call, so the next
	 * method must call open again before it touches db.
	 */
	public void close() {
		try {
			db.close();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The constructor is public as well as reached through getInstance, so separate instances can
	 * exist, each with its own helper and db reference.
	 */
	public ProductDao(Context context) {
		dbHelper = new IMoneySqlHelper(context);
	}

	public void addOrUpdate(Product product) {
		// The lookup runs before open because getProduct opens and closes the database itself. The
		// open call that follows reopens it for the write.
		Product temp = getProduct(product.getPackageName());
		ContentValues values = new ContentValues();
		open();
		
		if (temp != null) {
			values.put(FIELD_TITLE, product.getTitle());
			values.put(FIELD_APP_ID, product.getApp_id());
			values.put(FIELD_TIME_2_RUN, product.getTime2RunApp());
			values.put(FIELD_GOLD, product.getGold());
			values.put(FIELD_IMAGE, product.getImage());
			values.put(FIELD_APP_HOLD_DAY, product.getAppHoldDay());
			values.put(FIELD_DES, product.getDescription());
			values.put(FIELD_APP_LINK, product.getAppLink());
			values.put(FIELD_KEY, product.getKey());
			values.put(FIELD_TOKEN, product.getToken());
			values.put(FIELD_PASSED, (product.isPassed()) ? 1 : 0);
			values.put(FIELD_PACKAGE_NAME, product.getPackageName());
			values.put(FIELD_CUR_TIME, product.getCurTime());
			values.put(FIELD_CODE, product.getCode());
			// The existing row keeps its _id. Every other column, including package name, is
			// overwritten with the values from product.
			db.update("PRODUCT_TABLE", values, "_id=" + temp.getId(), null);
		} else {
			values.put(FIELD_TITLE, product.getTitle());
			values.put(FIELD_APP_ID, product.getApp_id());
			values.put(FIELD_TIME_2_RUN, product.getTime2RunApp());
			values.put(FIELD_GOLD, product.getGold());
			values.put(FIELD_IMAGE, product.getImage());
			values.put(FIELD_APP_HOLD_DAY, product.getAppHoldDay());
			values.put(FIELD_DES, product.getDescription());
			values.put(FIELD_APP_LINK, product.getAppLink());
			values.put(FIELD_KEY, product.getKey());
			values.put(FIELD_TOKEN, product.getToken());
			values.put(FIELD_PASSED, (product.isPassed()) ? 1 : 0);
			values.put(FIELD_PACKAGE_NAME, product.getPackageName());
			values.put(FIELD_CUR_TIME, product.getCurTime());
			values.put(FIELD_CODE, product.getCode());
			// _id is not put, so the row's _id comes from the table definition. The null second
			// argument means no nullColumnHack is used.
			db.insert("PRODUCT_TABLE", null, values);
		}
		close();
	}

	public void delete(String packageName) {
		open();
		// The package name passes through DBUtils.sqlQuote before it is concatenated into the
		// statement, because the WHERE clause compares it directly with the package_name column.
		packageName = DBUtils.sqlQuote(packageName);
		db.execSQL("DELETE FROM " + "PRODUCT_TABLE" + " WHERE " + FIELD_PACKAGE_NAME + " = "
				+ packageName);
		close();
	}

	/**
	 * Returns the first row whose package_name matches, or null when none does. Only moveToFirst
	 * is used, so any later rows with the same name are ignored.
	 */
	public Product getProduct(String packageName) {
		open();
		packageName = DBUtils.sqlQuote(packageName);
		String query = "SELECT * FROM " + "PRODUCT_TABLE" + " WHERE " + FIELD_PACKAGE_NAME + " = "
				+ packageName;
		Product product = null;
		Cursor cur = db.rawQuery(query, null);

		if (cur.moveToFirst()) {
			product = new Product();
			product.setId(cur.getInt(cur.getColumnIndexOrThrow(FIELD_ID)));
	
			product.setPackageName(cur.getString(cur.getColumnIndexOrThrow(FIELD_PACKAGE_NAME)));
			product.setApp_id(cur.getString(cur.getColumnIndexOrThrow(FIELD_APP_ID)));
			product.setAppHoldDay(cur.getInt(cur.getColumnIndexOrThrow(FIELD_APP_HOLD_DAY)));
			product.setAppLink(cur.getString(cur.getColumnIndexOrThrow(FIELD_APP_LINK)));
			product.setDescription(cur.getString(cur.getColumnIndexOrThrow(FIELD_DES)));
			// Any stored value other than 1 reads back as false.
			product.setPassed(cur.getInt(cur.getColumnIndexOrThrow(FIELD_PASSED)) == 1);
			product.setGold(cur.getInt(cur.getColumnIndexOrThrow(FIELD_GOLD)));
			product.setImage(cur.getString(cur.getColumnIndexOrThrow(FIELD_IMAGE)));
			product.setKey(cur.getString(cur.getColumnIndexOrThrow(FIELD_KEY)));
			product.setTime2RunApp(cur.getInt(cur.getColumnIndexOrThrow(FIELD_TIME_2_RUN)));
			product.setTitle(cur.getString(cur.getColumnIndexOrThrow(FIELD_TITLE)));
			product.setToken(cur.getString(cur.getColumnIndexOrThrow(FIELD_TOKEN)));
			product.setCurTime(cur.getInt(cur.getColumnIndexOrThrow(FIELD_CUR_TIME)));
			product.setCode(cur.getInt(cur.getColumnIndexOrThrow(FIELD_CODE)));
		}
		cur.close();
		close();
		return product;
	}
	
	/**
	 * Returns every row with passed = 0 as a new list, which is empty when nothing matches. The
	 * loop walks the cursor from first to last, so the order is whatever SQLite returns for this
	 * query.
	 */
	public List<Product> getList() {
		List<Product> products = new ArrayList<>();
		open();
		String query = "SELECT * FROM " + "PRODUCT_TABLE" + " WHERE " + FIELD_PASSED + " = " + 0;
		Product product = null;
		Cursor cur = db.rawQuery(query, null);

		if (cur.moveToFirst()) {
			while (!cur.isAfterLast()) {
				product = new Product();
				product.setId(cur.getInt(cur.getColumnIndexOrThrow(FIELD_ID)));
				product.setPackageName(cur.getString(cur.getColumnIndexOrThrow(FIELD_PACKAGE_NAME)));
				product.setApp_id(cur.getString(cur.getColumnIndexOrThrow(FIELD_APP_ID)));
				product.setAppHoldDay(cur.getInt(cur.getColumnIndexOrThrow(FIELD_APP_HOLD_DAY)));
				product.setAppLink(cur.getString(cur.getColumnIndexOrThrow(FIELD_APP_LINK)));
				product.setDescription(cur.getString(cur.getColumnIndexOrThrow(FIELD_DES)));
				product.setPassed(cur.getInt(cur.getColumnIndexOrThrow(FIELD_PASSED)) == 1);
				product.setGold(cur.getInt(cur.getColumnIndexOrThrow(FIELD_GOLD)));
				product.setImage(cur.getString(cur.getColumnIndexOrThrow(FIELD_IMAGE)));
				product.setKey(cur.getString(cur.getColumnIndexOrThrow(FIELD_KEY)));
				product.setTime2RunApp(cur.getInt(cur.getColumnIndexOrThrow(FIELD_TIME_2_RUN)));
				product.setTitle(cur.getString(cur.getColumnIndexOrThrow(FIELD_TITLE)));
				product.setToken(cur.getString(cur.getColumnIndexOrThrow(FIELD_TOKEN)));
				product.setCurTime(cur.getInt(cur.getColumnIndexOrThrow(FIELD_CUR_TIME)));
				product.setCode(cur.getInt(cur.getColumnIndexOrThrow(FIELD_CODE)));
				products.add(product);
				cur.moveToNext();
			}
		}
		cur.close();
		close();
		
		return products;
	}
	
	/**
	 * Uses the same row mapping as getList, but keeps only rows with passed = 1.
	 */
	public List<Product> getListPassTime() {
		List<Product> products = new ArrayList<>();
		open();
		String query = "SELECT * FROM " + "PRODUCT_TABLE" + " WHERE " + FIELD_PASSED + " = " + 1;
		Product product = null;
		Cursor cur = db.rawQuery(query, null);

		if (cur.moveToFirst()) {
			while (!cur.isAfterLast()) {
				product = new Product();
				product.setId(cur.getInt(cur.getColumnIndexOrThrow(FIELD_ID)));
				product.setPackageName(cur.getString(cur.getColumnIndexOrThrow(FIELD_PACKAGE_NAME)));
				product.setApp_id(cur.getString(cur.getColumnIndexOrThrow(FIELD_APP_ID)));
				product.setAppHoldDay(cur.getInt(cur.getColumnIndexOrThrow(FIELD_APP_HOLD_DAY)));
				product.setAppLink(cur.getString(cur.getColumnIndexOrThrow(FIELD_APP_LINK)));
				product.setDescription(cur.getString(cur.getColumnIndexOrThrow(FIELD_DES)));
				product.setPassed(cur.getInt(cur.getColumnIndexOrThrow(FIELD_PASSED)) == 1);
				product.setGold(cur.getInt(cur.getColumnIndexOrThrow(FIELD_GOLD)));
				product.setImage(cur.getString(cur.getColumnIndexOrThrow(FIELD_IMAGE)));
				product.setKey(cur.getString(cur.getColumnIndexOrThrow(FIELD_KEY)));
				product.setTime2RunApp(cur.getInt(cur.getColumnIndexOrThrow(FIELD_TIME_2_RUN)));
				product.setTitle(cur.getString(cur.getColumnIndexOrThrow(FIELD_TITLE)));
				product.setToken(cur.getString(cur.getColumnIndexOrThrow(FIELD_TOKEN)));
				product.setCurTime(cur.getInt(cur.getColumnIndexOrThrow(FIELD_CUR_TIME)));
				product.setCode(cur.getInt(cur.getColumnIndexOrThrow(FIELD_CODE)));
				products.add(product);
				cur.moveToNext();
			}
		}
		cur.close();
		close();
		
		return products;
	}
}
