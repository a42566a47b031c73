/*
 * Binds each Card in a list to an exchange-history row showing a carrier caption with the value,
 * the card number with its serial, and a date. The constructor keeps a reference to the given
 * list, and getCount reads that list; the ArrayAdapter's own item store is never filled. getView
 * inflates a new row or reuses a recycled one, caches its text views in a ViewHolder tag, and
 * passes the row to initView to fill.
 */
package com.obtator.imoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obtator.imoney.R;
import com.obtator.imoney.model.Card;
import com.obtator.imoney.model.CardInfor;
import com.obtator.imoney.utility.DateUtil;
import com.obtator.imoney.utility.Ultils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CardExchangedAdapter extends ArrayAdapter<CardInfor> {

	private Context context;
	private List<Card> cards;
	/**
	 * Static, so it is shared by every instance and replaced each time any constructor runs.
	 */
	private static LayoutInflater inflater = null;

	public CardExchangedAdapter(Context context, List<Card> cards) {
		super(context, 0);
		this.cards = cards;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() {
		return cards != null ? cards.size() : 0;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row replaces this fresh holder with the one stored in its tag.
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_exchange_history, null);
			holder.captureTv = (TextView) convertView
					.findViewById(R.id.myTextViewTitle);
			holder.dateTv = (TextView) convertView
					.findViewById(R.id.myTextViewDate);
			holder.cardInforTv = (TextView) convertView
					.findViewById(R.id.myTextViewCardCode);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initView(position, holder);
		return convertView;
	}

	public class ViewHolder {

		public TextView captureTv;
		public TextView cardInforTv;
		public TextView dateTv;
	}

	private void initView(int position, ViewHolder holder) {

		// Codes are matched ignoring case, so "vi" counts as VI. A code matching none of the three
		// keeps the Viettel caption set here. getCode() must not return null.
		String cardOperationString = context.getString(R.string.viettel_cap);
		if(cards.get(position).getCode().equalsIgnoreCase("VI")) {
			cardOperationString = context.getString(R.string.viettel_cap);
		} else if(cards.get(position).getCode().equalsIgnoreCase("MO")){
			cardOperationString = context.getString(R.string.mobifone_cap);
		} else if(cards.get(position).getCode().equalsIgnoreCase("VINA")){
			cardOperationString = context.getString(R.string.vinaphone_cap);
		}
		holder.captureTv
				.setText(cardOperationString + " "+ Ultils.decimalConvert(cards.get(position).getValue())+",000 "+ context.getString(R.string.vnd));

		holder.cardInforTv.setText(context.getString(R.string.card_number)+" "+cards.get(position).getNumber()+" | "+context.getString(R.string.serial)+" "+cards.get(position).getSerial());
		
		try {
			// The stored date string is parsed and then reformatted. If anything throws, the raw
			// string is shown, so the date field is set either way.
			Date date = DateUtil.getTimeFromFullDate(cards.get(position).getDate());
			holder.dateTv.setText(DateUtil.getFullDate(date.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
			holder.dateTv.setText(cards.get(position).getDate());
		}
	}

	public List<Card> getListCard() {
		return cards;
	}
	
	public void addItems(List<Card> mItems) {
		// Appends to the list object the constructor kept, so the caller's list grows too, then
		// redraws.
		cards.addAll(mItems);
		notifyDataSetChanged();
	}
	
	public List<Card> getItems() {
		return cards;
	}
	
	public void removeAll(){
		// Swaps in a new empty list and leaves the old list object as it was; the next addItems
		// fills the new list.
		cards = new ArrayList<Card>();
		
	}
}
