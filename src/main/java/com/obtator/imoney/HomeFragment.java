/*
 * Shows the list of offered apps (products), fetched from the server and cached on MainActivity.
 * getListApps sends a signed request, and initSuccess parses the reply. modifyListApp then gives
 * each product a priority from its install state and the record kept in productDao, sorts the list
 * and broadcasts two intents; the sorted list replaces both the cached products and the adapter.
 * Tapping a product acts on its code, and code -1 goes through checkApp and doCheckingAppTask,
 * which save a token and key and open the app link. List replies are handled only while
 * mainActivity.curFragment is 0.
 */
package com.obtator.imoney;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obtator.imoney.adapter.ProductAdapter;
import com.obtator.imoney.listener.OnButtonClickListener;
import com.obtator.imoney.model.Product;
import com.obtator.imoney.model.StepCode;
import com.obtator.imoney.network.RetrofitHelper;
import com.obtator.imoney.network.util.JsonUtility;
import com.obtator.imoney.network.util.ParserUtility;
import com.obtator.imoney.utility.AlertDialogUtility;
import com.obtator.imoney.utility.JWTUltils;
import com.obtator.imoney.utility.LoadingDialogUtility;
import com.obtator.imoney.utility.ToastUtils;
import com.obtator.imoney.utility.Ultils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends BaseFragment {
	private ListView listView;
	private ProductAdapter productAdapter;

	/**
	 * Intents broadcast by modifyListApp after each sort; they are created in onCreateView.
	 */
	private Intent removeAppIntent;
	private Intent lockAppIntent;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_list, container, false);
		init(rootView);
		try {
			// Products already cached on the activity are reused, so opening this screen again
			// sends no request; reloadData can still fetch them.
			if (mainActivity.getProducts() != null) {
				hideLoading();
			} else {
				getListApps(false);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		removeAppIntent = new Intent("com.obtator.imoney.ACTION_REMOVE_APP");
		lockAppIntent = new Intent("com.obtator.imoney.ACTION_LOCK_APP");
		
		return rootView;
	}

	protected void init(View view) {
		super.init(view);
		listView = (ListView) view.findViewById(R.id.myListView);
		productAdapter = new ProductAdapter(getActivity(), mainActivity.getProducts());
		listView.setAdapter(productAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
				// Code -1 fetches the product's details through checkApp; codes 1 and 2 open the
				// installed package; codes 3 and 4 only show a message with a cancel button; any
				// other code does nothing.
				if (mainActivity.getProducts().get(index).getCode() == -1) {
					try {
						checkApp(mainActivity.getProducts().get(index));
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				} else if (mainActivity.getProducts().get(index).getCode() == 1) {
					Ultils.launchApp(mainActivity, mainActivity.getProducts().get(index).getPackageName());
				} else if (mainActivity.getProducts().get(index).getCode() == 2) {
					Ultils.launchApp(mainActivity, mainActivity.getProducts().get(index).getPackageName());
				} else if (mainActivity.getProducts().get(index).getCode() == 3) {
					AlertDialogUtility.alert(mainActivity, getString(R.string.msg_install_fail_alert),
							getString(R.string.app_name), getString(R.string.cancel), new OnButtonClickListener() {
								@Override
								public void onClick() {

								}
							});
				} else if (mainActivity.getProducts().get(index).getCode() == 4) {
					AlertDialogUtility.alert(mainActivity, getString(R.string.msg_can_not_install_alert),
							getString(R.string.app_name), getString(R.string.cancel), new OnButtonClickListener() {
								@Override
								public void onClick() {

								}
							});
				}
			}
		});
	}

	/**
	 * A reply with no products keeps the previous list and adapter and only shows a toast. A null
	 * reply or a parse error shows the retry view instead. modifyListApp runs before the size
	 * check and returns at once on a null or empty list.
	 */
	private void initSuccess(Object obj) {
		swipeRefreshLayout.setRefreshing(false);
		if ((obj != null) && (mainActivity != null)) {
			String json = new Gson().toJson(obj);
			try {
				List<Product> products = ParserUtility.parserProduct(json);
				 modifyListApp(products);
				if ((products != null) && (products.size() > 0)) {
					mainActivity.setProducts(products);
					swipeRefreshLayout.setRefreshing(false);
					// A new adapter is built because the old one still holds the previous list.
					productAdapter = new ProductAdapter(this.mainActivity, mainActivity.getProducts());					
					listView.setAdapter(productAdapter);					
				} else {
					ToastUtils.showToast(mainActivity, getString(R.string.msg_no_application), Toast.LENGTH_SHORT);
					swipeRefreshLayout.setRefreshing(false);
				}
			} catch (JSONException e) {
				showRetry();
				e.printStackTrace();
			}
		} else {
			showRetry();
		}
	}

	// Gives each product a sort priority from its install state and saved progress, then sorts by it
	private void modifyListApp(List<Product> products) {
		if(products != null && products.size() > 0){
			for(int i = 0 ; i < products.size() ; i ++){
				// Header rows are skipped and keep whatever priority they already had when sorted.
				if(!products.get(i).isHeader()){
					// 6 is the default and sorts last; only the branches below lower it.
					products.get(i).setPriority(6);
					String packageName = products.get(i).getPackageName();
					if(packageName != null){
						boolean isInstalled = Ultils.isPackageInstalled(packageName, mainActivity);
						if(isInstalled){							
							// Installed with code -1: a stored record with a non-empty token puts
							// the product at priority 4. With no record or an empty token, it is
							// marked code 4, kept at 6 and saved.
							if(products.get(i).getCode() == -1){										
								Product oldProduct =  productDao.getProduct(products.get(i).getPackageName());																
								if(oldProduct != null){
									if(oldProduct.getToken() == null || oldProduct.getToken().equals("")){
										products.get(i).setCode(4);
										products.get(i).setPriority(6);
										productDao.addOrUpdate(products.get(i));	
									}else{
										products.get(i).setPriority(4);
									}
								}else{
									products.get(i).setPriority(6);
									products.get(i).setCode(4);
									productDao.addOrUpdate(products.get(i));
								}
								
							}else if(products.get(i).getCode() == 1){								
								// Installed with code 1 sorts at 5, code 2 at 4, and any other
								// code at 6.
								products.get(i).setPriority(5);								
							}else if(products.get(i).getCode() == 2){
								products.get(i).setPriority(4);
							}else{
								products.get(i).setPriority(6);
							}
						}else{							
							// Not installed with code -1: a stored record already at code 4 keeps
							// the product at code 4 and priority 6. Otherwise time2RunApp and
							// appHoldDay decide: both 0 gives 0; time2RunApp 0 with any other
							// appHoldDay gives 2; positive time2RunApp gives 3 when appHoldDay is
							// positive, else 1; negative time2RunApp leaves 6.
							if(products.get(i).getCode() == -1){								
								Product oldProduct =  productDao.getProduct(products.get(i).getPackageName());
								if(oldProduct != null){
									if (oldProduct.getCode() == 4){
										products.get(i).setCode(4);
										products.get(i).setPriority(6);
									}else if (products.get(i).getTime2RunApp() == 0) {
										if(products.get(i).getAppHoldDay() == 0){
											products.get(i).setPriority(0);
										}else{
											products.get(i).setPriority(2);
										}
									} else if (products.get(i).getTime2RunApp() > 0) {
										if (products.get(i).getAppHoldDay() > 0) {
											products.get(i).setPriority(3);
										} else {
											products.get(i).setPriority(1);
										}
									}
								}else if (products.get(i).getTime2RunApp() == 0) {
									if(products.get(i).getAppHoldDay() == 0){
										products.get(i).setPriority(0);
									}else{
										products.get(i).setPriority(2);
									}
								} else if (products.get(i).getTime2RunApp() > 0) {
									if (products.get(i).getAppHoldDay() > 0) {
										products.get(i).setPriority(3);
									} else {
										products.get(i).setPriority(1);
									}
								}	
								
							}else if(products.get(i).getCode() == 2){								
								products.get(i).setPassed(true);
								productDao.addOrUpdate(products.get(i));								
								products.get(i).setPriority(6);
							}else{
								products.get(i).setPriority(6);
							}
						}
					}
					
				}
				
			}
		
			// Ascending order puts lower priorities first. Collections.sort is stable, so products
			// with equal priority keep the server's order.
			Collections.sort(products, new Comparator<Product>() {

				@Override
				public int compare(Product lhs, Product rhs) {
					return Integer.compare(lhs.getPriority(), rhs.getPriority());
				}
			});
			
			// Both intents go out after every non-empty list is processed, whether or not any
			// product changed.
			mainActivity.sendBroadcast(removeAppIntent);
			mainActivity.sendBroadcast(lockAppIntent);
			
		}
	
	}

	/**
	 * The cached products and the adapter are left untouched.
	 */
	private void initFailure() {
		swipeRefreshLayout.setRefreshing(false);
		showRetry();
	}

	@Override
	protected void reloadData(boolean isRefresh) {
		super.reloadData(isRefresh);
		try {
			getListApps(isRefresh);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a request on every call and does not check for one already running. A non-refresh call
	 * shows the full-screen loader; a refresh shows the swipe spinner.
	 */
	public void getListApps(boolean isRefresh) throws PackageManager.NameNotFoundException {
		if (!isRefresh) {
			showLoading();
			swipeRefreshLayout.setRefreshing(false);
		} else {
			swipeRefreshLayout.setRefreshing(true);
			hideLoading();
		}
		// The same millisecond timestamp is passed to JWTUltils.encode and to the request beside
		// the encoded user payload.
		String timeStamp = System.currentTimeMillis() + "";
		JsonObject listObj = JsonUtility.getListObj(userInfo.getUserId());
		String jsonEncode = JWTUltils.encode(timeStamp, listObj.toString());
		RetrofitHelper.getRemoteServices().getList(Ultils.getVersion(getActivity()), timeStamp, jsonEncode, new Callback<Object>() {

			@Override
			public void success(Object obj, Response response) {
				// Replies that arrive after the user has left this screen are dropped, including
				// their indicator updates.
				if (mainActivity.curFragment == 0) {
					hideLoading();
					initSuccess(obj);
					swipeRefreshLayout.setRefreshing(false);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if (mainActivity.curFragment == 0) {
					hideLoading();
					swipeRefreshLayout.setRefreshing(false);
					initFailure();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Marks this screen as current so the list callbacks act on their replies.
		mainActivity.curFragment = 0;
		super.onResume();
	}

	/**
	 * A product without a package name is ignored with no message. Otherwise a connecting dialog
	 * stays up until the details reply or failure arrives.
	 */
	private void checkApp(final Product product) throws PackageManager.NameNotFoundException {
		final String packageName = product.getPackageName();
		if (packageName != null) {
			LoadingDialogUtility.show(mainActivity, getString(R.string.msg_connecting));
			String timeStamp = System.currentTimeMillis() + "";
			JsonObject detailObj = JsonUtility.getDetailObj(userInfo.getUserId(), product.getApp_id());
			String jsonEncode = JWTUltils.encode(timeStamp, detailObj.toString());
			// Unlike the list request, this callback does not check curFragment, so it acts even
			// after the screen changes.
			RetrofitHelper.getRemoteServices().getDetail(Ultils.getVersion(mainActivity), timeStamp, jsonEncode, new Callback<Object>() {

				@Override
				public void success(Object obj, Response resp) {
					LoadingDialogUtility.cancel();
					doCheckingAppTask(product, packageName, obj);
				}

				@Override
				public void failure(RetrofitError error) {
					LoadingDialogUtility.cancel();
					ToastUtils.showToast(mainActivity, getString(R.string.msg_network_is_unavailable), Toast.LENGTH_SHORT);
				}
			});
		}
	}

	/**
	 * Status 1 with a step code stores the product as code -1, not passed, with the returned token
	 * and key, then opens its app link. Status 0 shows an out-of-service toast. Any other status,
	 * a missing step, a null reply or a parse error shows the permission message.
	 */
	private void doCheckingAppTask(Product product, String packageName, Object obj) {
		if (obj != null) {
			String json = new Gson().toJson(obj);
			try {
				int status = ParserUtility.parseStatus(json);
				if (status == 1) {
					StepCode step = ParserUtility.parserStepCode(json);
					if (step != null) {
						product.setPackageName(packageName);
						product.setPassed(false);
						product.setCode(-1);
						product.setToken(step.getToken());
						product.setKey(step.getKey());

						// Saving before the link opens lets modifyListApp find this record with
						// its token on the next load, which gives an installed code -1 product
						// priority 4.
						productDao.addOrUpdate(product);
						Ultils.launchWeb(mainActivity, product.getAppLink());
					} else {
						ToastUtils.showToast(mainActivity, getString(R.string.msg_network_permission_is_unavailable), Toast.LENGTH_SHORT);
					}
				} else if (status == 0) {
					ToastUtils.showToast(mainActivity, getString(R.string.msg_out_of_service), Toast.LENGTH_SHORT);
				} else {
					ToastUtils.showToast(mainActivity, getString(R.string.msg_network_permission_is_unavailable), Toast.LENGTH_SHORT);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtils.showToast(mainActivity, getString(R.string.msg_network_permission_is_unavailable), Toast.LENGTH_SHORT);
			}
		} else {
			ToastUtils.showToast(mainActivity, getString(R.string.msg_network_permission_is_unavailable), Toast.LENGTH_SHORT);
		}
	}

}
