/*
 * Drives MainActivity under Robolectric against the local test server and the app's product store.
 * It covers the app list's order and row texts, what a tap does for each row state,
 * pull-to-refresh, retry after a failed load, the side menu and the app detail dialog. Rows are
 * found by title through main.getProducts(), and the helpers assume that adapter position i shows
 * product i. Tests seed ProductDao with save() before open() when the expected order or action
 * depends on a stored code or token, and read the store back with saved() afterwards.
 */
package com.obtator.imoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obtator.imoney.dao.ProductDao;
import com.obtator.imoney.dialog.DescriptionDlg;
import com.obtator.imoney.model.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import imoneystub.ApiServer;

public class MainScreenTest extends AppTest {
	private ListView list;

	/**
	 * Sets both main and list, so every helper that reads rows needs this first; the wait ends
	 * once the list holds at least one row, since it fills only after the load.
	 */
	private void open() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = main.findViewById(R.id.myListView);
		await(() -> list.getCount() > 0);
	}

	/**
	 * Each entry is title:code, e.g. "Quiz Night:4", the form the ordering assertions compare
	 * against.
	 */
	private List<String> titles() {
		List<String> titles = new ArrayList<>();
		for (Product p : main.getProducts()) {
			titles.add(p.getTitle() + ":" + p.getCode());
		}
		return titles;
	}

	/**
	 * Linear search for the first product with this exact title; an unknown title fails the test
	 * with the title as its message instead of handing an invalid position on.
	 */
	private int row(String title) {
		for (int i = 0; i < main.getProducts().size(); i++) {
			if (main.getProducts().get(i).getTitle().equals(title)) {
				return i;
			}
		}
		throw new AssertionError(title);
	}

	/**
	 * Asks the adapter for a fresh view (no convertView) at the row's position, so the text is
	 * what the adapter renders even for a row that is off screen.
	 */
	private String rowText(String title, int id) {
		return ((TextView) list.getAdapter().getView(row(title), null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Clicks by position with no view and id 0, then drains the main looper so the dialogs, toasts
	 * and started activities posted by the click exist before the caller asserts.
	 */
	private void tap(String title) {
		list.performItemClick(null, row(title), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Stores only the package, code and token; ProductDaoTest shows that addOrUpdate keys on the
	 * package name, so this replaces any earlier row for it.
	 */
	private static void save(String packageName, int code, String token) {
		Product product = new Product();
		product.setPackageName(packageName);
		product.setCode(code);
		product.setToken(token);
		ProductDao.getInstance(RuntimeEnvironment.getApplication()).addOrUpdate(product);
	}

	/**
	 * Null when the store has no row for the package.
	 */
	private static Product saved(String packageName) {
		return ProductDao.getInstance(RuntimeEnvironment.getApplication()).getProduct(packageName);
	}

	@Test
	public void sideMenuOpensEachScreenAndTheCoinIsTheStoredUsers() throws Exception {
		signIn("1", 3000);
		open();
		assertEquals("3,000", ((TextView) main.findViewById(R.id.MyTextViewGold)).getText().toString());
		main.findViewById(R.id.myButtonMenu).performClick();
		// Lets the drawer's opening animation run for a second of looper time before its
		// visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		View window = main.getWindow().getDecorView();
		window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		assertTrue(((DrawerLayout) main.findViewById(R.id.slidingmenumain)).isDrawerVisible(GravityCompat.START));
		Class<?>[] screens = { HomeFragment.class, CardInforFragment.class, InstallHistoryFragment.class,
				ExchangeHistoryFragment.class, AboutFragment.class, HelpFragment.class };
		ListView menu = main.findViewById(R.id.left_drawer);
		// Walks the menu from the last entry back to the first, so each click picks a different
		// entry than the one before; position i must give curFragment i and the fragment class at
		// screens[i].
		for (int i = screens.length - 1; i >= 0; i--) {
			menu.performItemClick(null, i, i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, main.curFragment);
			assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
		}
	}

	@Test
	public void appListIsRankedByInstallStateAndSavedProgressAndAPullRefreshes() throws Exception {
		signIn("1", 3000);
		// Seeds two records before the list loads: Word Puzzle with code -1 and a token, and Quiz
		// Night with code 4 and none.
		save("com.example.wordpuzzle", -1, "step");
		save("com.example.quiznight", 4, null);
		open();
		assertEquals("[Weather Today:-1, Word Puzzle:-1, Money Notes:-1, Bus Map:-1, Quiz Night:4, Radio:1, Recipes:2]",
				titles().subList(0, 7).toString());
		// After open, Recipes is expected in the store as passed, while Radio, listed with code 1,
		// has no stored row.
		assertTrue(saved("com.example.recipes").isPassed());
		assertNull(saved("com.example.radio"));
		// The same code -1 gives different texts: Weather Today asks to install, while Bus Map
		// shows its play-and-keep condition.
		assertEquals("Install to get coins", rowText("Weather Today", R.id.myTextViewLaw));
		assertEquals("Play for 3' and keep for 2 days", rowText("Bus Map", R.id.myTextViewLaw));
		assertEquals("Installed before", rowText("Quiz Night", R.id.myTextViewLaw));
		assertEquals("Installed", rowText("Radio", R.id.myTextViewLaw));
		assertEquals("Install failed", rowText("Football", R.id.myTextViewLaw));

		// Stored after open, so only the refresh reads it; afterwards both Weather Today and Money
		// Notes are expected at code 4 in the store.
		save("com.example.moneynotes", -1, null);
		for (String app : new String[] { "weather", "wordpuzzle", "moneynotes", "radio", "recipes" }) {
			install("com.example." + app);
		}
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		home.onRefresh();
		// The wait ends only once the refreshed list has replaced the first one, whose top row was
		// Weather Today.
		await(() -> !main.getProducts().get(0).getTitle().equals("Weather Today"));
		assertEquals("[Bus Map:-1, Word Puzzle:-1, Recipes:2, Radio:1, Weather Today:4, Money Notes:4, Quiz Night:4]",
				titles().subList(0, 7).toString());
		assertEquals(4, saved("com.example.weather").getCode());
		assertEquals(4, saved("com.example.moneynotes").getCode());
	}

	@Test
	public void failedListShowsRetryAndATapLoadsAgain() throws Exception {
		// User 9 has no account in the server state, so ApiServer.handle refuses the list request
		// with 403 and the retry message appears.
		signIn("9", 0);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View retry = main.findViewById(R.id.ll_loading);
		await(() -> shown(retry.findViewById(R.id.tv_error_message)));
		JsonObject account = new JsonObject();
		account.addProperty("user_id", "9");
		account.addProperty("imei", "490154203237518");
		// Adding the account to the live server state is what lets the request sent by tapping the
		// message succeed; the list filling and the loading layout hiding show that the retry ran.
		ApiServer.state().getAsJsonArray("accounts").add(account);
		retry.findViewById(R.id.tv_error_message).performClick();
		ListView list = main.findViewById(R.id.myListView);
		await(() -> list.getCount() > 0);
		assertFalse(shown(retry));
	}

	@Test
	public void aTapActsOnTheRowsCode() throws Exception {
		signIn("1", 3000);
		// Set up before the list loads for the Radio and Bus Map taps below.
		install("com.example.radio");
		save("com.example.busmap", 4, null);
		open();

		tap("Weather Today");
		// A tap on a row with no stored record ends with a stored record carrying a step token and
		// the store page opened; the wait covers the server round trip.
		await(() -> saved("com.example.weather") != null);
		// getNextStartedActivity removes the intent it returns, so the check after the Radio tap
		// sees only the launch that tap started.
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.example.weather", link.getDataString());
		assertTrue(saved("com.example.weather").getToken().length() > 0);

		tap("Quiz Night");
		await(() -> main.getString(R.string.msg_out_of_service).equals(ShadowToast.getTextOfLatestToast()));
		// An out-of-service answer leaves nothing stored.
		assertNull(saved("com.example.quiznight"));

		tap("Radio");
		assertEquals("com.example.radio", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

		tap("Football");
		// Football's row reads Install failed, and its tap brings up the matching alert.
		assertEquals(main.getString(R.string.msg_install_fail_alert),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		tap("Bus Map");
		assertEquals(main.getString(R.string.msg_can_not_install_alert),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Clicks the condition text inside a detached view from the adapter, relying on the click
	 * listener that getView sets, and returns the dialog the click starts.
	 */
	private DescriptionDlg detail(String title) {
		list.getAdapter().getView(row(title), null, list).findViewById(R.id.myTextViewCondition).performClick();
		return next(main, DescriptionDlg.class);
	}

	@Test
	public void appDetailEnablesInstallOnceCheckCountAnswers() throws Exception {
		signIn("1", 3000);
		open();
		DescriptionDlg dialog = detail("Money Notes");
		View install = dialog.findViewById(R.id.myButtonInstall);
		// The install button stays disabled until the server's install check answers; the wait
		// covers that round trip.
		await(install::isEnabled);
		install.performClick();
		assertEquals("market://details?id=com.example.moneynotes", shadowOf(dialog).getNextStartedActivity().getDataString());
		// Clicking install stores the app with hold day 3 and finishes the dialog after opening
		// the market link.
		assertEquals(3, saved("com.example.moneynotes").getAppHoldDay());
		assertTrue(dialog.isFinishing());

		dialog = detail("Quiz Night");
		await(() -> main.getString(R.string.msg_out_of_service).equals(ShadowToast.getTextOfLatestToast()));
		// When the check reports out of service, the button stays disabled.
		assertFalse(dialog.findViewById(R.id.myButtonInstall).isEnabled());

		// Switching to user 9, whom the server refuses, makes the next dialog's check fail and
		// show its retry message.
		signIn("9", 0);
		View retry = detail("Weather Today").findViewById(R.id.ll_loading);
		await(() -> shown(retry.findViewById(R.id.tv_error_message)));
	}
}
