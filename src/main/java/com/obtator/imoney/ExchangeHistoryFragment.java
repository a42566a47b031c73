/*
 * Shows the user's card exchange history as a paged list, ten cards per request, that loads more
 * as the user scrolls. getListHistory sends a signed request for the current page. initSuccess
 * parses the cards and the total page count and advances page; initFailure shows the retry view.
 * The scroll listener and the request path share page, totalPage and isLoading to block
 * overlapping or past-the-end requests. Replies are acted on only while mainActivity.curFragment
 * is 3, the value onResume sets.
 */
package com.obtator.imoney;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obtator.imoney.adapter.CardExchangedAdapter;
import com.obtator.imoney.model.Card;
import com.obtator.imoney.network.RetrofitHelper;
import com.obtator.imoney.network.util.JsonUtility;
import com.obtator.imoney.network.util.ParserUtility;
import com.obtator.imoney.utility.JWTUltils;
import com.obtator.imoney.utility.LogUtility;
import com.obtator.imoney.utility.Ultils;

import java.util.List;

import org.json.JSONException;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ExchangeHistoryFragment extends BaseFragment implements AbsListView.OnScrollListener {
	private ListView listView;
	private TextView titleTv;
	private CardExchangedAdapter cardExchangedAdapter;
	private List<Card> cards;
	protected View footerView;
	/**
	 * Next page to request, starting at 1. It advances only after a reply that holds at least one
	 * card, and a refresh on a later page resets it to 1.
	 */
	private int page = 1;
	/**
	 * Page count from the last parsed reply. Non-refresh loading stops once page exceeds it.
	 */
	private int totalPage = 1;
	/**
	 * True from sending a request until its reply is handled, so scrolling cannot start a second
	 * request meanwhile.
	 */
	private boolean isLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_history, container, false);
		init(rootView);
		try {
			getListHistory(false);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return rootView;
	}

	protected void init(View view) {
		super.init(view);
		listView = (ListView) view.findViewById(R.id.myListView);
		// The adapter is built once here; initSuccess then clears or extends its items instead of
		// replacing it.
		cardExchangedAdapter = new CardExchangedAdapter(getActivity(), cards);
		listView.setAdapter(cardExchangedAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		listView.setOnScrollListener(this);
		titleTv = (TextView) view.findViewById(R.id.myTextViewTitle);
		titleTv.setText(R.string.card_exchange_history);

		initFooter();
	}

	protected void initFooter() {
		// The footer is inflated once and reused: getListHistory attaches it for later pages and
		// removeFooter detaches it.
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.loading_footer, null, false);
	}

	private void removeFooter() {
		try {
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(footerView);
			}
		} catch (NullPointerException e) {
		} catch (ClassCastException e) {
		}
	}

	/**
	 * Clears isLoading and the footer before parsing, so both are reset even when the reply is
	 * null or fails to parse. A reply with no cards leaves page and the list as they were.
	 */
	private void initSuccess(Object obj) {
		isLoading = false;
		removeFooter();
		if ((obj != null)) {
			String json = new Gson().toJson(obj);
			LogUtility.W("History", json);
			try {
				List<Card> additionalCards = ParserUtility.parserCardExchanged(json);
				totalPage = ParserUtility.parserTotalPage(json);
				LogUtility.W("TOTAL", "" + totalPage);
				if (additionalCards != null && additionalCards.size() > 0) {
					// The first page replaces the list; later pages are appended
					if (this.page == 1) {
						cardExchangedAdapter.removeAll();
					} else {
						removeFooter();
					}
					// Example: with totalPage 3, loading page 3 moves page to 4, which is above
					// totalPage, so neither onScroll nor getListHistory sends another non-refresh
					// request.
					page++;
					cardExchangedAdapter.addItems(additionalCards);
				}
				LogUtility.W("CURPAGE", "" + page);
			} catch (JSONException e) {
				showRetry();
				e.printStackTrace();
			}
		} else {
			showRetry();
		}
	}

	/**
	 * Leaves page unchanged, so a retry asks for the same page again.
	 */
	private void initFailure() {
		removeFooter();
		showRetry();
		isLoading = false;
	}

	@Override
	protected void reloadData(boolean isRefresh) {
		super.reloadData(isRefresh);
		try {
			getListHistory(isRefresh);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On page 1 it shows either the full-screen loader or the swipe spinner, depending on
	 * isRefresh. A refresh from a later page resets page to 1 before the request is built.
	 */
	private void getListHistory(boolean isRefresh) throws PackageManager.NameNotFoundException {
		// Only one request runs at a time, and nothing but a refresh is sent once every page is
		// loaded. totalPage starts at 1, so the first request (page 1, not loading) always goes out.
		if (isLoading || (!isRefresh && this.page > totalPage)) {
			// A skipped request still clears both indicators, so a pull-to-refresh spinner does
			// not stay on.
			swipeRefreshLayout.setRefreshing(false);
			hideLoading();
			return;
		}
		this.isLoading = true;
		if (this.page == 1) {
			if (!isRefresh) {
				showLoading();
				swipeRefreshLayout.setRefreshing(false);
			} else {
				hideLoading();
				swipeRefreshLayout.setRefreshing(true);
			}
		} else {
			if (!isRefresh) {
				// Later pages show the loading footer under the list. initSuccess and initFailure
				// remove it when the reply comes.
				listView.addFooterView(footerView);
			} else {
				page = 1;
				swipeRefreshLayout.setRefreshing(true);
			}
		}
		// The same millisecond timestamp is passed to JWTUltils.encode and to the request beside
		// the encoded user payload.
		String timeStamp = System.currentTimeMillis() + "";
		JsonObject listObj = JsonUtility.getListObj(userInfo.getUserId());
		String jsonEncode = JWTUltils.encode(timeStamp, listObj.toString());
		// Asks for ten items per page; onScroll's minimum of ten cards matches this size.
		RetrofitHelper.getRemoteServices().getExchangedHistory(Ultils.getVersion(getActivity()), timeStamp, jsonEncode,
				page, 10, new Callback<Object>() {

					@Override
					public void success(Object result, Response response) {
						// The reply is ignored if another screen has become current.
						if (mainActivity.curFragment == 3) {
							swipeRefreshLayout.setRefreshing(false);
							hideLoading();
							initSuccess(result);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						if (mainActivity.curFragment == 3) {
							swipeRefreshLayout.setRefreshing(false);
							hideLoading();
							initFailure();
						}
					}
				});

	}

	@Override
	public void onResume() {
		mainActivity.curFragment = 3;
		super.onResume();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Loads the next page when the last visible row reaches the end of the list. The adapter must
	 * already hold at least ten cards, so a first page shorter than that never triggers further
	 * loads.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 5 with 10 rows visible gives 15; with 15 items in total, the end
		// has been reached.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if (cardExchangedAdapter != null && cardExchangedAdapter.getCount() >= 10 && totalItemCount > 0) {
			if (lastInScreen >= totalItemCount) {
				if (isLoading) {
					return;
				} else {
					if (this.page > this.totalPage) {
						return;
					} else {
						try {
							getListHistory(false);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
