/*
 * Drives the card exchange screen and the exchange history against ApiServer's state. It checks
 * the coin shown in every place after an exchange, the messages for refused exchanges, and paging
 * of the history ten rows at a time.
 */
package com.obtator.imoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obtator.imoney.utility.IMoneyPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import imoneystub.ApiServer;

public class CardsTest extends AppTest {
	private GridView grid() throws Exception {
		GridView grid = main.findViewById(R.id.myGridView);
		// The grid fills from a background request, so the test waits for its four kinds of card.
		await(() -> grid.getCount() == 4);
		return grid;
	}

	private void awaitToast(String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The dialog with the exchanged card's details, once shown. */
	private static boolean cardShown() {
		// Loading dialogs are ProgressDialogs, which are also AlertDialogs, so they are ruled out
		// when waiting for the card details dialog.
		return ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void aCardInStockIsExchangedForCoin() throws Exception {
		show("1", 3000, 1);
		GridView grid = grid();
		// decimalConvert shows 3000 as 3,000.
		assertEquals("You have 3,000 coins", ((TextView) main.findViewById(R.id.myTextViewTitle)).getText().toString());
		assertEquals("10.000 VND", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.myTextViewCaption)).getText().toString());

		grid.performItemClick(null, 0, 0);
		await(CardsTest::cardShown);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Card exchanged", shadowOf(dialog).getTitle().toString());
		assertEquals("Type: VIETTEL\nValue: 10,000 VND\nNumber: 815230441907\nSerial: 10000231571", shadowOf(dialog).getMessage().toString());
		// Exchanging the first card costs 1000, so 3000 - 1000 = 2000 on the server, in
		// preferences, in the drawer label and in the card screen title.
		assertEquals(2000, ApiServer.state().getAsJsonArray("accounts").get(0).getAsJsonObject().get("coin").getAsInt());
		assertEquals(2000, IMoneyPreference.getUserInfo(main).getGold());
		assertEquals("2,000", ((TextView) main.findViewById(R.id.MyTextViewGold)).getText().toString());
		assertEquals("You have 2,000 coins", ((TextView) main.findViewById(R.id.myTextViewTitle)).getText().toString());
	}

	@Test
	public void anExchangeThatCannotBeServedSaysWhy() throws Exception {
		show("1", 3000, 1);
		GridView grid = grid();
		grid.performItemClick(null, 2, 2);
		// The third card costs 5000 against 3000 held; the refusal arrives later, so the test
		// waits for its toast.
		awaitToast("Not enough coins: this card costs 5000 coins.");

		grid.performItemClick(null, 3, 3);
		// The out-of-stock card is refused with no wait, so the toast is checked right after the
		// tap.
		assertEquals(main.getString(R.string.msg_run_out_of_card), ShadowToast.getTextOfLatestToast());

		// The second card costs 2000 and succeeds once, leaving 1000; the next tap on it fails
		// because 1000 is too little.
		grid.performItemClick(null, 1, 1);
		await(CardsTest::cardShown);
		grid.performItemClick(null, 1, 1);
		awaitToast(main.getString(R.string.msg_card_exchange_fail));
		// The failed exchange leaves the stored coin at 1000.
		assertEquals(1000, IMoneyPreference.getUserInfo(main).getGold());
	}

	@Test
	public void anExchangeEndsWhenTheUserHasLeftTheCardScreen() throws Exception {
		show("1", 3000, 1);
		GridView grid = grid();
		// ApiServer's class lock is held across both taps, so the switch to the home screen
		// happens before the exchange is answered.
		synchronized (ApiServer.class) {
			grid.performItemClick(null, 0, 0);
			((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		await(CardsTest::cardShown);
		// With the card screen gone, updateCoin sets only the drawer label, which still drops to
		// 2,000.
		assertEquals("2,000", ((TextView) main.findViewById(R.id.MyTextViewGold)).getText().toString());
	}

	@Test
	public void aFailedExchangeSaysItFailed() throws Exception {
		// With user 9, the exchange fails and no card dialog appears.
		show("9", 0, 1);
		grid().performItemClick(null, 0, 0);
		awaitToast(main.getString(R.string.msg_card_exchange_fail));
		assertFalse(cardShown());
	}

	@Test
	public void exchangeHistoryLoadsTenAPageUntilTheLastPage() throws Exception {
		ExchangeHistoryFragment history = (ExchangeHistoryFragment) show("1", 3000, 3);
		ListView list = main.findViewById(R.id.myListView);
		await(() -> rows(list) == 10);
		TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.myTextViewTitle);
		assertEquals("VIETTEL 10,000 VND", title.getText().toString());
		assertEquals("Number: 900000000000 | Serial: 500000000",
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.myTextViewCardCode)).getText().toString());

		// First visible 0 with 10 of 10 rows visible reaches the end, so the next page is loaded,
		// and it holds one more row.
		history.onScroll(list, 0, 10, 10);
		await(() -> rows(list) == 11);
		JsonObject more = ApiServer.state().getAsJsonArray("exchanged").get(0).getAsJsonObject();
		// Rows added after a short page are never fetched: the footer is already gone and no
		// further page is requested.
		for (int i = 0; i < 10; i++) {
			ApiServer.state().getAsJsonArray("exchanged").add(more);
		}
		history.onScroll(list, 1, 11, 11);
		assertEquals(0, list.getFooterViewsCount());
		// A refresh reloads from the first page only, so the list drops back to 10 rows.
		history.onRefresh();
		await(() -> rows(list) == 10);
	}

	@Test
	public void failedExchangeHistoryShowsRetry() throws Exception {
		show("9", 0, 3);
		// The retry message appears when the first page fails.
		await(() -> shown(main.findViewById(R.id.tv_error_message)));
	}
}
