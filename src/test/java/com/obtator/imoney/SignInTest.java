/*
 * Runs the sign-in path under Robolectric against ApiServer. SplashActivity logs in with the
 * phone's IMEI and goes to MainActivity for a known phone, or to ActiveActivity for an unknown
 * one, which sends the registration code by SMS, receives the activation code and confirms it.
 * ApiServer.login keeps each unknown IMEI's code pair until a matching confirm creates the
 * account, whose user_id is the account count plus one. The remaining tests cover the retry after
 * a refused login, a missing SIM or IMEI, token signing keys, and reading the code out of an SMS
 * body.
 */
package com.obtator.imoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.nimbusds.jose.JOSEException;
import com.obtator.imoney.component.LoadingLayout;
import com.obtator.imoney.utility.IMoneyPreference;
import com.obtator.imoney.utility.JWTUltils;
import com.obtator.imoney.utility.Ultils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import imoneystub.Phone;

public class SignInTest extends AppTest {

	private SplashActivity start() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	@Test
	public void activeAccountReachesMainWithItsUserStored() throws Exception {
		SplashActivity splash = start();
		await(splash::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", IMoneyPreference.getUserInfo(splash).getUserId());
		assertEquals(3000, IMoneyPreference.getUserInfo(splash).getGold());
	}

	/** Signs in from a phone the server does not know yet, which opens the activation. */
	private ActiveActivity newPhone() throws Exception {
		// This IMEI has no account in the server state, so login answers with a registration code
		// and the splash hands over to activation.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("490154203237518");
		SplashActivity splash = start();
		await(splash::isFinishing);
		return next(splash, ActiveActivity.class);
	}

	@Test
	public void newPhoneActivatesWithTheCodeFromTheGateway() throws Exception {
		ActiveActivity active = newPhone();
		TextView code = active.findViewById(R.id.myEditTextCode);

		active.findViewById(R.id.myButtonGetCode).performClick();
		String sent = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		assertEquals("NG1 " + active.getIntent().getStringExtra("CODE"), sent);
		// The code always has six digits, because ApiServer makes each code as 100000 plus a
		// number below 900000, giving 100000 to 999999.
		assertTrue(sent.matches("NG1 \\d{6}"));
		Phone.carrySentSms();
		assertEquals(6, code.getText().length());
		// The code that arrives is both typed into the field and saved in the same preference that
		// savedSmsCodeIsRestoredOnResume reads back.
		assertEquals(code.getText().toString(), IMoneyPreference.getSmsCode(active));

		// A matching confirm makes ApiServer append a new account whose user_id is the account
		// count plus one, which the test expects to be 2.
		active.findViewById(R.id.myButtonConfirm).performClick();
		await(active::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(active).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2", IMoneyPreference.getUserInfo(active).getUserId());
	}

	@Test
	public void activationRefusesAWrongCodeAndAnUnsentSms() throws Exception {
		ActiveActivity active = newPhone();
		TextView code = active.findViewById(R.id.myEditTextCode);

		// Before any SMS has gone out, the wrong code is refused at once, with no server wait.
		code.setText("111111");
		active.findViewById(R.id.myButtonConfirm).performClick();
		assertEquals(active.getString(R.string.msg_code_not_valid), ShadowToast.getTextOfLatestToast());

		active.findViewById(R.id.myButtonGetCode).performClick();
		Phone.carrySentSms();
		// Now the code goes to the server, which answers code -1; 111111 still matches the random
		// activation code in 1 of 900,000 runs.
		code.setText("111111");
		active.findViewById(R.id.myButtonConfirm).performClick();
		await(() -> active.getString(R.string.msg_user_is_not_valid).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(active.isFinishing());
		assertNull(IMoneyPreference.getUserInfo(active));
	}

	@Test
	public void savedSmsCodeIsRestoredOnResume() {
		// The code is in preferences before the activity starts, and the field shows it without
		// any SMS.
		IMoneyPreference.setSmsCode(RuntimeEnvironment.getApplication(), "482913");
		ActiveActivity active = Robolectric.buildActivity(ActiveActivity.class).setup().get();
		assertEquals("482913", ((TextView) active.findViewById(R.id.myEditTextCode)).getText().toString());
	}

	@Test
	public void refusedLoginShowsRetryAndATapSignsInAgain() throws Exception {
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		// With no accounts on the phone, the login is expected to be refused, leaving the splash
		// on its retry message.
		shadowOf(accounts).removeAllAccounts();
		SplashActivity splash = start();
		LoadingLayout retry = splash.findViewById(R.id.ll_loading);
		await(() -> shown(retry));
		assertTrue(shown(retry.findViewById(R.id.tv_error_message)));

		retry.findViewById(R.id.tv_error_message).performClick();
		// The tap hides the layout at once, and the layout shows again when the repeated sign-in
		// also fails.
		assertFalse(shown(retry));
		await(() -> shown(retry));
		assertFalse(splash.isFinishing());
	}

	@Test
	public void noImeiOrNoSimShowsItsToastAndSendsNothing() throws Exception {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		SplashActivity splash = start();
		assertEquals(splash.getString(R.string.msg_sim_not_found), ShadowToast.getTextOfLatestToast());

		// The SIM is still absent here, yet the IMEI toast is expected, so a missing IMEI is
		// reported before a missing SIM; nothing is loaded or started.
		shadowOf(telephony).setDeviceId(null);
		splash = start();
		assertEquals(splash.getString(R.string.msg_imei_not_found), ShadowToast.getTextOfLatestToast());
		assertFalse(shown(splash.findViewById(R.id.ll_loading)));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test(expected = JOSEException.class)
	public void tokenSignedWithAnotherKeyIsRefused() throws Exception {
		// The decode key differs from the signing key by one digit, and decode is expected to
		// throw JOSEException.
		JWTUltils.decode("1700000000001", JWTUltils.encode("1700000000000", "{\"code\":\"0\"}"));
	}

	@Test
	public void smsCodeIsTheLastNumberOfTheBody() {
		// 8098 appears earlier in the body, so the expected 482913 shows that the last number
		// wins; text with no digits gives null.
		assertEquals("482913", Ultils.getSmsCode("Ma 8098: your iMoney activation code is 482913"));
		assertNull(Ultils.getSmsCode("No code here"));
	}
}
