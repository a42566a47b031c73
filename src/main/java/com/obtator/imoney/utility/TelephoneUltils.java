/*
 * Sends one text message through the default SmsManager, with no sent or delivery callbacks.
 */
package com.obtator.imoney.utility;

import android.content.Context;
import android.telephony.SmsManager;

public class TelephoneUltils {
	public static void sendSms(Context context, String number, String message) {
		SmsManager.getDefault().sendTextMessage(number, null, message, null, null);
	}
}
