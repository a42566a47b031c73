/*
 * Lists exchangeable cards in a grid and trades the user's gold for one on tap. The card list is
 * cached on MainActivity, and it is fetched only when that cache is empty or on refresh or retry.
 * Network callbacks touch views only while curFragment is still 1. An exchange sends a JWT-encoded
 * request, and the returned status picks an error toast, the server's message, or a gold update
 * followed by a dialog with the card details.
 */
package com.obtator.imoney;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obtator.imoney.adapter.CardInforAdapter;
import com.obtator.imoney.listener.OnButtonClickListener;
import com.obtator.imoney.model.Card;
import com.obtator.imoney.model.CardInfor;
import com.obtator.imoney.network.RetrofitHelper;
import com.obtator.imoney.network.util.JsonUtility;
import com.obtator.imoney.network.util.ParserUtility;
import com.obtator.imoney.utility.AlertDialogUtility;
import com.obtator.imoney.utility.IMoneyPreference;
import com.obtator.imoney.utility.JWTUltils;
import com.obtator.imoney.utility.LoadingDialogUtility;
import com.obtator.imoney.utility.LogUtility;
import com.obtator.imoney.utility.ToastUtils;
import com.obtator.imoney.utility.Ultils;

import java.util.List;

import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CardInforFragment extends BaseFragment {
	
	private TextView title;
	private GridView gridView;
	private CardInforAdapter cardAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_grid, container, false);
		init(rootView);
		try {
			// A cached list is already shown by the adapter built in init, so only a missing list
			// starts a full-screen loading fetch.
			if(mainActivity.getCardInfors() != null){
				hideLoading();
			}else{
				getListCard(false);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return rootView;
	}
	
	@Override
	protected void init(View view){
		super.init(view);
		title = (TextView) view.findViewById(R.id.myTextViewTitle);
		gridView = (GridView) view.findViewById(R.id.myGridView);
		// Built from the cached list, which is null before the first fetch. initSuccess later
		// swaps in a new adapter.
		cardAdapter = new CardInforAdapter(mainActivity, mainActivity.getCardInfors());
		gridView.setAdapter(cardAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
				// A card whose count is zero or less shows the out-of-cards toast and sends no
				// request.
				if(cardAdapter.getListCard().get(pos).getCount()>0){
					try {
						cardExchange(cardAdapter.getListCard().get(pos));
					} catch (NameNotFoundException e) {
						e.printStackTrace();
						ToastUtils.showToast(mainActivity, getString(R.string.msg_card_exchange_fail), Toast.LENGTH_SHORT);
					}
				}else{
					ToastUtils.showToast(mainActivity, getString(R.string.msg_run_out_of_card), Toast.LENGTH_SHORT);
				}
			}
		});
		updateTitle();
	}
	
	public void updateTitle(){
		userInfo = IMoneyPreference.getUserInfo(mainActivity);
		// Rereads user info from preferences, so the title shows the gold saved by the latest
		// exchange.
		title.setText(getString(R.string.card_exchange_title_part1)+" " + Ultils.decimalConvert(userInfo.getGold()) + " " + getString(R.string.card_exchange_title_part2));
	}
	
	private void initSuccess(Object ob){
		if(ob != null){
			String json = new Gson().toJson(ob);
			try {
				// A null or empty list leaves the grid as it is and shows a toast. A parse error
				// or a null response shows the retry view instead.
				List<CardInfor> cardInfors = ParserUtility.parserCard(json);
				if(cardInfors != null && cardInfors.size() > 0){
					mainActivity.setCardInfors(cardInfors);
					cardAdapter = new CardInforAdapter(mainActivity, mainActivity.getCardInfors());
					gridView.setAdapter(cardAdapter);
				}else{
					ToastUtils.showToast(mainActivity, getString(R.string.msg_no_application), Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				showRetry();
				e.printStackTrace();
			}	
		}else{
			showRetry();
		}
	}
	
	private void initFailure(){
		showRetry();
	}
	
	@Override
	protected void reloadData(boolean isRefresh) {
		super.reloadData(isRefresh);
		try {
			getListCard(isRefresh);
		} catch (NameNotFoundException e) {

			e.printStackTrace();
		}
	}
	
	private void getListCard(final boolean isRefresh) throws NameNotFoundException{
		// A first load or a retry tap shows the full-screen spinner. A swipe refresh keeps the
		// grid visible and shows only the refresh indicator.
		if(!isRefresh){
			showLoading();
			swipeRefreshLayout.setRefreshing(false);
		}else{
			swipeRefreshLayout.setRefreshing(true);
			hideLoading();
		}
		RetrofitHelper.getRemoteServices().getCards(Ultils.getVersion(getActivity()), new Callback<Object>() {

			@Override
			public void failure(RetrofitError error) {
				// The reply may arrive after another screen became current. In that case all view
				// updates, including stopping the indicator, are skipped.
				if(mainActivity.curFragment == 1){
					swipeRefreshLayout.setRefreshing(false);
					hideLoading();
					initFailure();
				}
			}

			@Override
			public void success(Object obj, Response response) {
				if(mainActivity.curFragment == 1){
					swipeRefreshLayout.setRefreshing(false);
					hideLoading();
					initSuccess(obj);
				}
			}
		});
	}
	
	private void cardExchange(CardInfor card) throws NameNotFoundException{
		LoadingDialogUtility.show(mainActivity, getString(R.string.msg_card_exchanging, 0));
		
		// The millisecond timestamp is the per-request key for both JWTUltils.encode and the call.
		String keyEncode =""+System.currentTimeMillis();
		String json = JsonUtility.getCardExchangeObj(userInfo.getUserId(), card.getCode(), card.getValue()+"").toString();
		String datas = JWTUltils.encode(keyEncode, json);
		RetrofitHelper.getRemoteServices().cardExchange(Ultils.getVersion(mainActivity), keyEncode, datas, new Callback<Object>() {
			
			@Override
			public void success(Object obj, Response response) {
				LoadingDialogUtility.cancel();
				if(obj != null){
					String json = new Gson().toJson(obj);
					LogUtility.W("Card", json);
					try {
						// -1 shows a generic failure and 0 shows the server's message. Any other
						// value counts as success and carries the new coin balance and the card
						// data.
						int status = ParserUtility.parseStatus(json);
						if(status == -1){
							ToastUtils.showToast(mainActivity, mainActivity.getString(R.string.msg_card_exchange_fail), Toast.LENGTH_SHORT);
						}else if(status == 0){
							String msg = ParserUtility.parserMessage(json);
							ToastUtils.showToast(mainActivity, msg, Toast.LENGTH_SHORT);
						}else{
							int coin = ParserUtility.parserCoin(json);
							// The balance is written to userInfo and to preferences before
							// updateCoin runs, so later title updates read the new value.
							userInfo.setGold(coin);
							IMoneyPreference.setUserInfo(mainActivity, userInfo);
							mainActivity.updateCoin();
							showCardInfor(json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					ToastUtils.showToast(mainActivity, mainActivity.getString(R.string.msg_card_exchange_fail), Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				LoadingDialogUtility.cancel();
				ToastUtils.showToast(mainActivity, mainActivity.getString(R.string.msg_card_exchange_fail), Toast.LENGTH_SHORT);
			}
		});
	}

	private void showCardInfor(String json){
		try {
			String title = ParserUtility.parserMessage(json);
			Card card = ParserUtility.parserCardExchanging(json);
			if(card != null){
				String typeLine = "";
				String cardType = mainActivity.getString(R.string.vinaphone_cap);
				// VINA and VI each get their own name string, and every other code falls back to
				// the third one. The initial value is overwritten in every branch.
				if(card.getCode().equalsIgnoreCase("VINA")){
					cardType = mainActivity.getString(R.string.vinaphone_cap);
				}else if(card.getCode().equalsIgnoreCase("VI")){
					cardType = mainActivity.getString(R.string.viettel_cap);
				}else{
					cardType = mainActivity.getString(R.string.mobifone_cap);
				}
				typeLine = mainActivity.getString(R.string.card_type)+ " " + cardType;
				// Appends ",000" to the value, so a value of 10 reads "10,000" followed by the
				// currency string.
				String valueLine = mainActivity.getString(R.string.card_value)+" "+card.getValue()+",000 "+ mainActivity.getString(R.string.vnd);
				String numberLine = mainActivity.getString(R.string.card_number)+" "+card.getNumber();
				String serialLine =  mainActivity.getString(R.string.serial)+" "+card.getSerial();
				String contentMsg = typeLine+"\n"+valueLine+"\n"+numberLine+"\n"+serialLine;
				AlertDialogUtility.alert(mainActivity, contentMsg, title, mainActivity.getString(R.string.ok), new OnButtonClickListener() {
					
					@Override
					public void onClick() {
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		// Sets index 1, the value the list and refresh callbacks check before they update views.
		mainActivity.curFragment = 1;
		super.onResume();
	}
}
