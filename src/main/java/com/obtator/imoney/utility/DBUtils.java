/*
 * Wraps Android's SQL string escaping, which also adds the outer quotes: it's becomes 'it''s'.
 */
package com.obtator.imoney.utility;

import android.database.DatabaseUtils;

public class DBUtils {
	/**
	 * Quotes value as an SQL string literal.
	 */
	public static String sqlQuote(String value) {
		return DatabaseUtils.sqlEscapeString(value);
	}
}
