/*
 * Keeps the sent messages in an in-memory table and ignores each uri's path, so inbox and sent
 * read the same rows, unlike Android's SMS provider.
 */
package imoneystub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in of the phone's SMS store under the sms authority: content://sms/sent holds the messages
 * the phone sent (address, body), kept in an in-memory database. Robolectric has no SMS store.
 */
public class SmsSentBox extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sent (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("sent", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insert("sent", null, values)));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("sent", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("sent", values, selection, selectionArgs);
	}
}
