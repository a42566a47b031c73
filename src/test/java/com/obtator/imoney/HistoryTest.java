/*
 * Checks the install history screen, its paging, retry and tap actions, ListInstalledAdapter's
 * hold-time text, the About and Help screens, and AlertCoinActivity's messages. The history comes
 * from ApiServer's state, while products are written into ProductDao directly. AlertCoinActivity
 * gets its result through the SUCCESS, MSG and PACKAGE extras.
 */
package com.obtator.imoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obtator.imoney.adapter.ListInstalledAdapter;
import com.obtator.imoney.dao.ProductDao;
import com.obtator.imoney.dialog.AlertCoinActivity;
import com.obtator.imoney.model.Product;
import com.obtator.imoney.utility.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import imoneystub.ApiServer;

public class HistoryTest extends AppTest {
	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static ProductDao dao() {
		return ProductDao.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void installHistoryLoadsTenAPageWithEachCodesText() throws Exception {
		InstallHistoryFragment history = (InstallHistoryFragment) show("1", 3000, 2);
		ListView list = main.findViewById(R.id.myListView);
		await(() -> rows(list) == 10);
		// Each row's description comes from its status code: counted, waiting and failed in the
		// first three rows.
		assertEquals("Install counted", text(list, 0, R.id.myTextViewDes));
		assertEquals("Waiting for the check", text(list, 1, R.id.myTextViewDes));
		assertEquals("Install failed", text(list, 2, R.id.myTextViewDes));
		assertEquals("2026-12-01 09:30:00", text(list, 0, R.id.myTextViewDate));
		assertEquals("Radio", text(list, 0, R.id.myTextViewTitle));
		// Loading the history also updates the stored product, marking the counted app as passed.
		assertTrue(dao().getProduct("com.example.recipes").isPassed());

		// First visible 0 with 10 of 10 rows visible reaches the end and loads page two, which
		// adds two rows.
		history.onScroll(list, 0, 10, 10);
		await(() -> rows(list) == 12);
		// After the short second page, scrolling to the end of 12 rows adds no footer and requests
		// nothing more.
		history.onScroll(list, 2, 10, 12);
		assertEquals(0, list.getFooterViewsCount());
		history.onRefresh();
		await(() -> rows(list) == 10);
	}

	@Test
	public void aFailedLaterPageDropsItsFooterAndATapRetriesIt() throws Exception {
		InstallHistoryFragment history = (InstallHistoryFragment) show("1", 3000, 2);
		ListView list = main.findViewById(R.id.myListView);
		await(() -> rows(list) == 10);
		// Changing the account's id makes the request for the next page fail.
		JsonObject user = ApiServer.state().getAsJsonArray("accounts").get(0).getAsJsonObject();
		user.addProperty("user_id", "gone");
		history.onScroll(list, 0, 10, 10);
		await(() -> shown(main.findViewById(R.id.tv_error_message)));
		// A failed later page removes its footer instead of leaving it showing.
		assertEquals(0, list.getFooterViewsCount());
		user.addProperty("user_id", "1");
		// Tapping the retry message reloads the page that failed, and the list reaches 12 rows.
		main.findViewById(R.id.tv_error_message).performClick();
		await(() -> rows(list) == 12);
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void aTapLaunchesTheAppOrOpensItsLinkAndCode3Alerts() throws Exception {
		install("com.example.radio");
		show("1", 3000, 2);
		ListView list = main.findViewById(R.id.myListView);
		await(() -> rows(list) == 10);
		// The installed app is started through its launcher intent.
		list.performItemClick(null, 0, 0);
		assertEquals("com.example.radio", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
		// Without the app installed, the row opens its store link as a view intent.
		list.performItemClick(null, 1, 1);
		assertEquals("https://play.google.com/store/apps/details?id=com.example.recipes",
				shadowOf(main).getNextStartedActivity().getDataString());
		// A failed install shows an alert instead of starting anything.
		list.performItemClick(null, 2, 2);
		assertEquals(main.getString(R.string.msg_install_fail_alert),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void failedInstallHistoryEndsInRetry() throws Exception {
		InstallHistoryFragment history = (InstallHistoryFragment) show("9", 3000, 2);
		await(() -> shown(main.findViewById(R.id.tv_error_message)));
		SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
		history.onRefresh();
		// A refresh after a failure ends the spinner and leaves the loading layout visible.
		await(() -> !swipe.isRefreshing());
		assertTrue(shown(main.findViewById(R.id.ll_loading)));
	}

	@Test
	public void remainingHoldTimeIsInDaysHoursOrMinutes() {
		long now = System.currentTimeMillis();
		List<Product> products = new ArrayList<>();
		// With a 3-day hold (72 hours): 30 hours in leaves 42, shown as 1 day; 59.5 leaves 12.5,
		// shown as 12 hours; 71.41 leaves about 0.59, shown as 35 minutes; 80 is past the hold and
		// waits for the check.
		for (double hours : new double[] { 30, 59.5, 71.41, 80 }) {
			Product product = new Product();
			product.setCode(2);
			product.setAppHoldDay(3);
			// The install time goes through DateUtil, so the adapter parses it as it would a date
			// from the server.
			product.setInstalledDate(DateUtil.getFullDate(now - (long) (hours * 3600000)));
			products.add(product);
		}
		ListInstalledAdapter adapter = new ListInstalledAdapter(RuntimeEnvironment.getApplication(), products);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < products.size(); i++) {
			// getView is given a null parent, so rows are inflated without one.
			texts.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.myTextViewDes)).getText().toString());
		}
		assertEquals(Arrays.asList("Coins in 1 days", "Coins in 12 hours", "Coins in 35 minutes", "Waiting for the check"), texts);
	}

	@Test
	public void aboutAndHelpShowTheirTexts() {
		show("1", 3000, 4);
		assertEquals("About", ((TextView) main.findViewById(R.id.myTextViewHelpTitle)).getText().toString());
		assertEquals(main.getString(R.string.about_text), ((TextView) main.findViewById(R.id.myTextViewHelp)).getText().toString());
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 5, 5);
		// Row 5 switches to Help, and the looper is idled so the replacing transaction runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Help", ((TextView) main.findViewById(R.id.myTextViewHelpTitle)).getText().toString());
		assertEquals(main.getString(R.string.help_text), ((TextView) main.findViewById(R.id.myTextViewHelp)).getText().toString());
	}

	private static AlertCoinActivity alert(boolean success, String msg, String packageName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertCoinActivity.class)
				.putExtra("SUCCESS", success).putExtra("MSG", msg).putExtra("PACKAGE", packageName);
		return Robolectric.buildActivity(AlertCoinActivity.class, intent).setup().get();
	}

	private static void save(String packageName, String title, int gold, int holdDay) {
		Product product = new Product();
		product.setPackageName(packageName);
		product.setTitle(title);
		product.setGold(gold);
		product.setAppHoldDay(holdDay);
		// Saves straight into the product table, so AlertCoinActivity can look the app up by
		// package.
		dao().addOrUpdate(product);
	}

	private static String message(AlertCoinActivity activity) {
		return ((TextView) activity.findViewById(R.id.myTextViewMessage)).getText().toString();
	}

	@Test
	public void coinAlertTellsTheCoinEarnedAndForgetsTheApp() {
		save("com.example.weather", "Weather Today", 500, 0);
		// A hold of 0 days pays in full, and the app is then removed from the table.
		assertEquals("You installed Weather Today and earned 500 coins.", message(alert(true, null, "com.example.weather")));
		assertEquals(null, dao().getProduct("com.example.weather"));
	}

	@Test
	public void coinAlertKeepsAHeldAppShowsAFailureAndClosesForAnUnknownApp() {
		save("com.example.busmap", "Bus Map", 1500, 2);
		// A hold above 0 adds a reminder to keep the app, and the row stays.
		assertEquals("You installed Bus Map and earned 1500 coins. Keep the app installed to earn the rest.",
				message(alert(true, null, "com.example.busmap")));
		// On failure, the MSG extra is shown as it is.
		assertEquals("Not counted", message(alert(false, "Not counted", "com.example.busmap")));
		assertEquals("Bus Map", dao().getProduct("com.example.busmap").getTitle());
		// A package not in the table closes the activity at once, while a known one stays open.
		assertTrue(alert(true, null, "com.example.unknown").isFinishing());
		assertFalse(alert(true, null, "com.example.busmap").isFinishing());
	}
}
