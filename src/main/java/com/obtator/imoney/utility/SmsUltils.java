/*
 * Queries the SMS provider's sent box for an exact match of address and body, and reports whether
 * any row came back.
 */
package com.obtator.imoney.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class SmsUltils {
	private static final Uri SENT_BOX = Uri.parse("content://sms/sent");

	/**
	 * Whether the phone's SMS sent box holds body sent to address.
	 */
	public static boolean checkInboxSentMsg(Context context, String address, String body) {
		Cursor cursor = context.getContentResolver().query(SENT_BOX, new String[] { "_id" },
				"address = ? AND body = ?", new String[] { address, body }, null);
		// A null cursor counts as not found.
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.moveToFirst();
		} finally {
			// The cursor is closed in finally, so it is released even if moveToFirst throws.
			cursor.close();
		}
	}
}
