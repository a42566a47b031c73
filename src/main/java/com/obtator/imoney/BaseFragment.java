/*
 * Shared base for list screens. init wires up the activity, the stored user info, the product DAO,
 * swipe-to-refresh and a loading/retry layout. A swipe calls reloadData(true) and a retry tap
 * calls reloadData(false), and subclasses override that method to fetch data. The show and hide
 * helpers switch the layout between spinner, retry and hidden.
 */
package com.obtator.imoney;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.obtator.imoney.component.LoadingLayout;
import com.obtator.imoney.dao.ProductDao;
import com.obtator.imoney.model.Product;
import com.obtator.imoney.model.UserInfo;
import com.obtator.imoney.utility.IMoneyPreference;
import com.obtator.imoney.utility.Ultils;

public class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	
	protected MainActivity mainActivity;
	protected UserInfo userInfo;
	protected ProductDao productDao;
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected ListView listView;
	protected LoadingLayout loadingLl;
	
	@Override
	public void onRefresh() {
		reloadData(true);
	}
	
	/**
	 * Subclasses must call this before any loading helper, because loadingLl and
	 * swipeRefreshLayout stay null until it runs.
	 */
	protected void init(View view){
		mainActivity = (MainActivity) getActivity();
		userInfo = IMoneyPreference.getUserInfo(getActivity());
		productDao = ProductDao.getInstance(mainActivity);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);
		initLoadingLayout(view);
	}
	/**
	 * Adds a product under the package name taken from its app link only when none is stored yet,
	 * starting it as not passed with code -1. A link that gives no package name is ignored.
	 */
	protected void saveProduct(Product p){
		String packageName = Ultils.getPackageName(p.getAppLink());
		if(packageName != null){
			Product pTemp = productDao.getProduct(packageName);
			if(pTemp == null){
				Product product = new Product();
				product.setPackageName(packageName);
				product.setPassed(false);
				product.setCode(-1);
				productDao.addOrUpdate(product);
			}
		}
	}
	
	protected void initLoadingLayout(View view){
		loadingLl = (LoadingLayout) view.findViewById(R.id.ll_loading);
		loadingLl.setOnclick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reloadData(false);
			}
		});
	}
	
	protected void reloadData(boolean isRefresh){

	}
	
	protected void showLoading(){
		loadingLl.setVisibility(View.VISIBLE);
		loadingLl.setLoading(true);
	}
	
	protected void showRetry(){
		loadingLl.setVisibility(View.VISIBLE);
		loadingLl.setLoading(false);
	}
	
	protected void hideLoading(){
		loadingLl.setVisibility(View.GONE);
	}

	protected void showRetry(String s){
		loadingLl.setVisibility(View.VISIBLE);
		loadingLl.setLoading(s,false);
	}
}
