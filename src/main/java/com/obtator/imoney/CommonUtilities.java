/*
 * Holds push-messaging constants and a helper that forwards text to the UI. displayMessage
 * broadcasts an intent with the DISPLAY_MESSAGE_ACTION action and puts the text under
 * EXTRA_MESSAGE, so any receiver registered for that action can read it.
 */
package com.obtator.imoney;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

	static final String TAG = "GCMDemo";
	public static final String GCM_RECEIVED_ACTION = "GCM_RECEIVED_ACTION";

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String DISPLAY_MESSAGE_ACTION = "com.obtator.imoney.app.DISPLAY_MESSAGE";

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
