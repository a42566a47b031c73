/*
 * Shows the user's install history as a list, fetching it from a remote service ten items per page
 * and appending the next page when the user scrolls to the end. getListHistory guards each request
 * with isLoading and the page/totalPage counters, then sends a timestamped, encoded request. The
 * callback passes the result to initSuccess or initFailure only while mainActivity.curFragment is
 * 2, which onResume sets. initSuccess parses the products and the page total, saves code-2 items
 * through productDao, replaces the list on page 1 or appends otherwise, and advances page. Tapping
 * an item opens the app or its link, or shows an alert, depending on its code.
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
import com.obtator.imoney.adapter.ListInstalledAdapter;
import com.obtator.imoney.listener.OnButtonClickListener;
import com.obtator.imoney.model.Product;
import com.obtator.imoney.network.RetrofitHelper;
import com.obtator.imoney.network.util.JsonUtility;
import com.obtator.imoney.network.util.ParserUtility;
import com.obtator.imoney.utility.AlertDialogUtility;
import com.obtator.imoney.utility.JWTUltils;
import com.obtator.imoney.utility.LogUtility;
import com.obtator.imoney.utility.Ultils;

import java.util.List;

import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InstallHistoryFragment extends BaseFragment implements
		AbsListView.OnScrollListener {

	/**
	 * Handed to the adapter when it is built; later pages reach the adapter through addItems
	 * instead.
	 */
	private List<Product> products;
	private ListInstalledAdapter listInstalledAdapter;

	private ListView listView;
	private TextView titleTv;

	/**
	 * Loading row attached below the list while a later page is fetched, and removed on success or
	 * failure.
	 */
	protected View footerView;

	/**
	 * Next page to request, starting at 1 and incremented only after a non-empty page is added;
	 * after pages 1 and 2 load it is 3.
	 */
	private int page = 1;
	/**
	 * Last page reported by the server; it starts at 1 so the first request passes the page <=
	 * totalPage check.
	 */
	private int totalPage = 1;
	/**
	 * True while a request is in flight, so scroll events don't start another; initSuccess and
	 * initFailure clear it.
	 */
	private boolean isLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_history, container,
				false);
		init(rootView);
		try {
			// The first load is not a refresh, so with page at 1 it shows the full-screen loader.
			getListHistory(false);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return rootView;
	}

	protected void initFooter() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.loading_footer, null, false);

	}

	@Override
	protected void init(View root) {
		super.init(root);
		listView = (ListView) root.findViewById(R.id.myListView);
		listInstalledAdapter = new ListInstalledAdapter(getActivity(), products);
		listView.setAdapter(listInstalledAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Items without a package name ignore taps.
				if (listInstalledAdapter.getItems().get(position).getPackageName() != null) {
					// Codes 1 and 2 launch the app if it is installed on the device, or open its
					// app link otherwise; code 3 shows an alert with only a cancel button.
					if (listInstalledAdapter.getItems().get(position).getCode() == 1
							|| listInstalledAdapter.getItems().get(position)
									.getCode() == 2) {
						boolean isInstalled = Ultils
								.isPackageInstalled(listInstalledAdapter
										.getItems().get(position).getPackageName(),
										mainActivity);
						if (isInstalled) {
							Ultils.launchApp(mainActivity,
									listInstalledAdapter.getItems().get(position)
											.getPackageName());

						} else {
							Ultils.launchWeb(mainActivity,
									listInstalledAdapter.getItems().get(position)
											.getAppLink());
						}
					} else if (listInstalledAdapter.getItems().get(position)
							.getCode() == 3) {
						AlertDialogUtility.alert(mainActivity,
								getString(R.string.msg_install_fail_alert),
								getString(R.string.app_name),
								getString(R.string.cancel),
								new OnButtonClickListener() {

									@Override
									public void onClick() {
										// Cancel
									}
								});

					}
				}
			}
		});
		listView.setOnScrollListener(this);
		titleTv = (TextView) root.findViewById(R.id.myTextViewTitle);
		titleTv.setText(R.string.install_history);
		// Inflated once here so getListHistory can attach it for every page after the first.
		initFooter();
	}

	private void initSuccess(Object object) {
		isLoading = false;
		removeFooter();
		if (object != null) {
			// The response arrives as a generic object, so it is turned back into JSON text for
			// the parsers.
			String result = new Gson().toJson(object);
			LogUtility.W("History", result);
			try {
				List<Product> additionalProducts = ParserUtility
						.parserInstallHistory(result);

				totalPage = ParserUtility.parserTotalPage(result);
				LogUtility.W("TOTAL", "" + totalPage);
				if (additionalProducts != null && additionalProducts.size() > 0) {
					modifyListApp(additionalProducts);
					if (additionalProducts != null && additionalProducts.size() > 0) {
						// A first page replaces the current items, so a refresh, which resets page
						// to 1, drops the rows already shown.
						if (page == 1) {
							listInstalledAdapter.removeAll();
						} else {
							removeFooter();
						}
						page++;
						listInstalledAdapter.addItems(additionalProducts);
					}

				}
				LogUtility.W("CURPAGE", "" + page);
			} catch (JSONException e) {
				// A parse error leaves page unchanged, so a retry asks for the same page again.
				showRetry();
				e.printStackTrace();
			}
		} else {
			showRetry();

		}
	}

	private void removeFooter() {
		try {
			// The footer count check lets this be called when no footer is attached.
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(footerView);
			}

		} catch (NullPointerException nullE) {

		} catch (ClassCastException clE) {

		}
	}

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

	public void getListHistory(final boolean isRefresh)
			throws PackageManager.NameNotFoundException {
		// Only one request runs at a time, and none but a refresh starts once the page counter
		// passes the last page the server reported.
		if ((!isLoading) && (isRefresh || page <= totalPage)) {
			isLoading = true;
			// On page 1 a plain load shows the full-screen loader and a refresh shows the swipe
			// spinner; on later pages a plain load adds the footer and a refresh resets page to 1.
			if (page == 1) {
				if (!isRefresh) {
					showLoading();
					swipeRefreshLayout.setRefreshing(false);
				} else {
					hideLoading();
					swipeRefreshLayout.setRefreshing(true);
				}
			} else {
				if (!isRefresh) {
					listView.addFooterView(footerView);
				} else {
					page = 1;
					swipeRefreshLayout.setRefreshing(true);
				}
			}

			// The current time in milliseconds is sent as a request parameter and also passed to
			// the encoding of the user-id payload.
			String timeStamp = System.currentTimeMillis() + "";
			String json = JsonUtility
					.getListObj(userInfo.getUserId()).toString();
			String jsonEncode = JWTUltils.encode(timeStamp, json);

			// Asks for the current page with a page size of 10, which matches the item threshold
			// in onScroll.
			RetrofitHelper
					.getRemoteServices()
					.getInstallHistory(Ultils.getVersion(getActivity()), timeStamp,
							jsonEncode, page, 10,
							new Callback<Object>() {

								@Override
								public void success(Object result,
										Response response) {
									// Results are applied only while this fragment is the current
									// one (2, set in onResume).
									if (mainActivity.curFragment == 2) {
										swipeRefreshLayout.setRefreshing(false);
										hideLoading();
										initSuccess(result);
									}
								}

								@Override
								public void failure(RetrofitError error) {
									if (mainActivity.curFragment == 2) {
										swipeRefreshLayout.setRefreshing(false);
										hideLoading();
										initFailure();
									}
								}
							});
		} else {
			// When a request is already running or no pages remain, this branch only stops the
			// spinners.
			swipeRefreshLayout.setRefreshing(false);
			hideLoading();
		}

	}

	@Override
	public void onResume() {
		// Set before super.onResume so that request callbacks recognise this fragment as current.
		mainActivity.curFragment = 2;
		super.onResume();
	}

	private void modifyListApp(List<Product> listApp) {
		if (listApp != null && listApp.size() > 0) {
			for (int i = 0; i < listApp.size(); i++) {
				// Only non-header items with a package name and code 2 are marked passed and saved
				// through productDao; other codes are left as they are.
				if (!listApp.get(i).isHeader()) {
					String pkg = listApp.get(i).getPackageName();
					if (pkg != null) {
						if (listApp.get(i).getCode() == 4) {
						} else if (listApp.get(i).getCode() == 2) {
							listApp.get(i).setPassed(true);
							productDao.addOrUpdate(listApp.get(i));

						}
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with items 5 to 14 visible out of 15, lastInScreen is 15, which reaches
		// totalItemCount, so the next page loads.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		// Paging starts only once the adapter holds at least one full page of 10 items.
		if ((listInstalledAdapter != null)
				&& (listInstalledAdapter.getCount() >= 10)) {
			if ((totalItemCount > 0) && (lastInScreen >= totalItemCount)
					&& !isLoading && page <= totalPage) {
				try {
					getListHistory(false);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
