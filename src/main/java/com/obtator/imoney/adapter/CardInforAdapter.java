/*
 * Shows a grid of card denominations, one row per CardInfor, each with its value and a carrier
 * icon. The icon is greyed out when the item's count is not positive. Each row uses one of three
 * layouts picked from the carrier code. The view-type methods keep recycling within a layout, and
 * initView sets the caption and loads the icon through Picasso.
 */
package com.obtator.imoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obtator.imoney.R;
import com.obtator.imoney.model.CardInfor;

import java.util.List;

public class CardInforAdapter extends ArrayAdapter<CardInfor> {

	private Context context;
	private List<CardInfor> cardInfors;
	private static LayoutInflater inflater = null;

	public CardInforAdapter(Context context, List<CardInfor> cardInfors) {
		super(context, 0);
		this.cardInfors = cardInfors;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() {
		return cardInfors != null ? cardInfors.size() : 0;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		// The layout is chosen from the row's code when a new view is inflated; getItemViewType
		// makes the grid recycle a view only for rows of the same layout. Codes other than VI, VINA
		// and MO also get the mobi layout.
		if (convertView == null) {
			
			if(cardInfors.get(position).getCode().equalsIgnoreCase("VI")) {
				convertView = inflater.inflate(R.layout.item_card_viettel, null);
			} else if(cardInfors.get(position).getCode().equalsIgnoreCase("VINA")){
				convertView = inflater.inflate(R.layout.item_card_vina, null);
			} else if(cardInfors.get(position).getCode().equalsIgnoreCase("MO")){
				convertView = inflater.inflate(R.layout.item_card_mobi, null);
			} else {
				convertView = inflater.inflate(R.layout.item_card_mobi, null);
			}
			
			holder.captureTv = (TextView) convertView
					.findViewById(R.id.myTextViewCaption);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.myImageViewIcon);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initView(position, holder);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, which here is 0 to 2.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		String code = cardInfors.get(position).getCode();
		// Example: "vi" gives 0 and "Vina" gives 1. "MO" or any other code gives 2, which matches
		// the mobi layout chosen in getView.
		return code.equalsIgnoreCase("VI") ? 0 : code.equalsIgnoreCase("VINA") ? 1 : 2;
	}

	public class ViewHolder {

		public ImageView imageView;
		public TextView captureTv;
	}

	private void initView(int position, ViewHolder holder) {

		holder.captureTv
				.setText(cardInfors.get(position).getValue()+".000"+" "+ context.getString(R.string.vnd));
		
		if(cardInfors.get(position).getCode().equalsIgnoreCase("VI")) {
			// A count of zero or less picks the _dis icon. Any code other than VI or VINA uses the
			// Mobifone pair, the same as its layout.
			if(cardInfors.get(position).getCount()>0){
				Picasso.with(context).load(R.drawable.ic_viettel).into(holder.imageView);
			}else {
				Picasso.with(context).load(R.drawable.ic_viettel_dis).into(holder.imageView);
			}
		} else if(cardInfors.get(position).getCode().equalsIgnoreCase("VINA")){
			if(cardInfors.get(position).getCount()>0){
				Picasso.with(context).load(R.drawable.ic_vinaphone).into(holder.imageView);
			}else {
				Picasso.with(context).load(R.drawable.ic_vinaphone_dis).into(holder.imageView);
			}
		} else {
			if(cardInfors.get(position).getCount()>0){
				Picasso.with(context).load(R.drawable.ic_mobifone).into(holder.imageView);
			}else {
				Picasso.with(context).load(R.drawable.ic_mobifone_dis).into(holder.imageView);
			}
		}
	}

	public List<CardInfor> getListCard() {
		return cardInfors;
	}
}
