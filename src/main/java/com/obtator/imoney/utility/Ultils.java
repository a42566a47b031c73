/*
 * Gathers phone facts: device id, SIM state, Google account, device name and app version. It also
 * reads codes from SMS text, turns app links into package names, and opens apps, web pages and the
 * store. Every method is static, and the only shared state is the precompiled digit pattern.
 */
package com.obtator.imoney.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Ultils {
	private static final Pattern SMS_CODE = Pattern.compile("\\d+");

	public static String getImei(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getDeviceId();
	}

	/**
	 * Whether a ready SIM with an operator is in the phone.
	 */
	public static boolean getOperatorCode(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = manager.getSimOperator();
		// Needs both a ready SIM and a non-empty operator code; a SIM that is still locked gives
		// false.
		return manager.getSimState() == TelephonyManager.SIM_STATE_READY && operator != null
				&& !operator.equals("");
	}

	/**
	 * The name of the phone's Google account, or null when there is none.
	 */
	public static String getUserName(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		// When there are several Google accounts, the first one is used.
		return accounts.length > 0 ? accounts[0].name : null;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Null when the package manager cannot find this app's own package.
			return null;
		}
	}

	/**
	 * The last number in an SMS body, or null when it has none.
	 */
	public static String getSmsCode(String body) {
		String code = null;
		Matcher matcher = SMS_CODE.matcher(body);
		// Each find moves past the last match, so the loop ends with code set to the final run of
		// digits: "Code 12 is 4567" gives 4567.
		while (matcher.find()) {
			code = matcher.group();
		}
		return code;
	}

	/**
	 * The id parameter of an app link, as in ...details?id=com.example.app.
	 */
	public static String getPackageName(String appLink) {
		// Null for a null link, or for a link with no id parameter.
		return appLink == null ? null : Uri.parse(appLink).getQueryParameter("id");
	}

	public static boolean isPackageInstalled(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			// Reaching this line means the package is installed.
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// An installed app with no launcher activity is skipped without any message.
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	public static void launchWeb(Context context, String link) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	public static void gotoMarket(Context context, String packageName) {
		// Opens the store page as a market link, through launchWeb's view intent.
		launchWeb(context, "market://details?id=" + packageName);
	}

	/**
	 * Groups thousands with commas: 12345 gives "12,345".
	 */
	public static String decimalConvert(int number) {
		// Locale.US fixes the separator as a comma whatever the device language. Negatives keep
		// their sign, so -1500 gives -1,500.
		return String.format(Locale.US, "%,d", number);
	}
}
