/*
 * Passes warnings straight to Android's log under the given tag.
 */
package com.obtator.imoney.utility;

import android.util.Log;

public class LogUtility {
	public static void W(String tag, String message) {
		Log.w(tag, message);
	}
}
