package imoneystub;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.GsmAlphabet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in of the phone the app runs on, on Robolectric: its IMEI, SIM and Google account, the
 * manifest's permissions granted as at install, the SMS sent box, and the SMS network with the
 * gateway behind 8098 that answers "NG1 <registration code>" with the activation code that the
 * API stand-in expects.
 */
public class Phone {
	public static final String GATEWAY = "8098";
	private static final Pattern REGISTRATION = Pattern.compile("NG1 (\\d+)");

	/** Sets up the phone; a null imei or operator leaves it out. */
	public static void setUp(String imei, String operator, String account) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		// Grants every permission the manifest requests, dangerous ones included, unlike Android
		// 6.0 and later, where the user must grant those at run time.
		shadowOf(app).grantPermissions(info.requestedPermissions);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId(imei);
		shadowOf(telephony).setSimOperator(operator);
		shadowOf(telephony).setSimState(operator == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
		shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
		Robolectric.setupContentProvider(SmsSentBox.class, "sms");
	}

	/**
	 * Carries the SMS the app sent last: records it in the sent box and, when it goes to the
	 * gateway, delivers the gateway's answer to the app as SMS_RECEIVED.
	 */
	public static void carrySentSms() throws Exception {
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		Context context = RuntimeEnvironment.getApplication();
		ContentValues values = new ContentValues();
		values.put("address", sms.getDestinationAddress());
		values.put("body", sms.getText());
		context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
		Matcher matcher = REGISTRATION.matcher(sms.getText());
		if (sms.getDestinationAddress().equals(GATEWAY) && matcher.matches()) {
			String code = ApiServer.activationCode(matcher.group(1));
			receiveSms(GATEWAY, code == null ? "Unknown registration code." : "Your iMoney activation code is " + code);
		}
	}

	/** Delivers an SMS to the app as the phone does: SMS_RECEIVED with its 3GPP pdus. */
	public static void receiveSms(String from, String body) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(from.length());
		pdu.write(0x81);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00); // protocol identifier
		pdu.write(0x00); // GSM 7-bit alphabet
		// Every delivered message gets this same fixed service-centre time, where a real network
		// stamps each one with when it was sent.
		pdu.writeBytes(new byte[] { 0x62, 0x21, 0x61, 0, 0, 0, 0 }); // 26-12-16 00:00:00
		pdu.writeBytes(GsmAlphabet.stringToGsm7BitPacked(body));
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, as the phone does, until done holds or ten seconds pass. */
	public static boolean await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
