/*
 * Stores the user's id, coin and pcoin, plus the SMS code, under fixed keys in one private
 * preferences file. getUserInfo rebuilds a UserInfo from those keys, and setUserInfo writes all
 * three values in one edit.
 */
package com.obtator.imoney.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtator.imoney.model.UserInfo;

/**
 * The signed-in user and the activation code received by SMS, kept in shared preferences.
 */
public class IMoneyPreference {
	private static final String PREFERENCE_NAME = "imoney";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_COIN = "coin";
	private static final String KEY_PCOIN = "pcoin";
	private static final String KEY_SMS_CODE = "sms_code";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null while no user is stored.
	 */
	public static UserInfo getUserInfo(Context context) {
		SharedPreferences preferences = getPreferences(context);
		// A stored id key marks a signed-in user. The coin and pcoin keys fall back to 0 when they
		// are missing.
		if (!preferences.contains(KEY_USER_ID)) {
			return null;
		}
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(preferences.getString(KEY_USER_ID, null));
		userInfo.setGold(preferences.getInt(KEY_COIN, 0));
		userInfo.setpGold(preferences.getInt(KEY_PCOIN, 0));
		return userInfo;
	}

	public static void setUserInfo(Context context, UserInfo userInfo) {
		// apply updates memory at once and writes to disk in the background, so a getUserInfo
		// right after it already sees the new values.
		getPreferences(context).edit().putString(KEY_USER_ID, userInfo.getUserId())
				.putInt(KEY_COIN, userInfo.getGold()).putInt(KEY_PCOIN, userInfo.getpGold()).apply();
	}

	public static String getSmsCode(Context context) {
		// Null until setSmsCode has stored a code.
		return getPreferences(context).getString(KEY_SMS_CODE, null);
	}

	public static void setSmsCode(Context context, String code) {
		getPreferences(context).edit().putString(KEY_SMS_CODE, code).apply();
	}
}
