/*
 * Lists installed products as history rows with a title, a remote icon, a gold amount, an install
 * date and a status line. The status depends on the product's code. Code 1 shows success, code 2
 * shows how much of the app hold period remains, and any other code shows failure. getView builds
 * or recycles the row, and initView sets every field, so nothing from a previously bound product
 * stays on screen.
 */
package com.obtator.imoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obtator.imoney.R;
import com.obtator.imoney.component.SquareImageView;
import com.obtator.imoney.model.Product;
import com.obtator.imoney.model.SideMenu;
import com.obtator.imoney.utility.DateUtil;
import com.obtator.imoney.utility.Ultils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ListInstalledAdapter extends ArrayAdapter<SideMenu> {

	private Context context;
	private List<Product> products;
	private static LayoutInflater inflater = null;
	/**
	 * Captured once when the adapter is built. Remaining times are measured against that moment,
	 * not against the time a row is drawn.
	 */
	private Calendar calendar;

	public ListInstalledAdapter(Context context, List<Product> products) {
		super(context, 0);
		this.products = products;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		calendar = Calendar.getInstance();
	}

	@Override
	public int getCount() {
		return products != null ? products.size() : 0;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_install_history, null);
			holder.desTv = (TextView) convertView
					.findViewById(R.id.myTextViewDes);

			holder.dateTv = (TextView) convertView
					.findViewById(R.id.myTextViewDate);

			holder.titleTv = (TextView) convertView
					.findViewById(R.id.myTextViewTitle);

			holder.goldTv = (TextView) convertView
					.findViewById(R.id.myTextViewGold);

			holder.imageView = (SquareImageView) convertView
					.findViewById(R.id.myImageViewIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initView(position, holder);
		return convertView;
	}

	public class ViewHolder {

		public SquareImageView imageView;
		public TextView titleTv;
		public TextView goldTv;
		public TextView desTv;
		public TextView dateTv;
	}

	private void initView(int position, ViewHolder holder) {

		holder.titleTv.setText(products.get(position).getTitle());

		// The product's image path is appended to a fixed base address. The no-image drawable
		// shows while loading and again if loading fails.
		Picasso.with(context)
				.load("http://media-server.example" + products.get(position).getImage())
				.error(R.drawable.ic_no_image).placeholder(R.drawable.ic_no_image)
				.into(holder.imageView);

		holder.goldTv
				.setText(Ultils.decimalConvert(products.get(position).getGold()));

		if (products.get(position).getCode() == 1) {
			holder.desTv.setText(context.getString(R.string.msg_install_succes));
		} else if (products.get(position).getCode() == 2) {

			String message = context.getString(R.string.msg_not_identify);

			try {
				long installedTime = DateUtil.getTimeFromFullDate(
						products.get(position).getInstalledDate()).getTime();
				// Milliseconds since install. A value of zero or less, meaning the install time is
				// now or later, skips the countdown and keeps the unidentified message.
				long expiredTime = calendar.getTimeInMillis() - installedTime;
				if (expiredTime > 0) {
					// remaining hold time, counted in days, hours and minutes
					float day = products.get(position).getAppHoldDay()
							- (expiredTime / 8.64E07F);
					float hour = (int) ((products.get(position).getAppHoldDay() * 24.0F) - (expiredTime / 3.6E06F));
					float minute = (int) ((products.get(position).getAppHoldDay() * 24.0F * 60.0F) - (expiredTime * 60.0F / 3.6E06F));

					// 8.64E07 ms is one day and 3.6E06 ms is one hour. Example: a 3-day hold with
					// 36 hours elapsed gives day 1.5, shown as "1" day. A 1-day hold with 23.5
					// hours elapsed gives day about 0.02 and hour truncated to 0, while minute is
					// 30, so the minute text is used.
					if (day >= 1) {
						message = context
								.getString(R.string.msg_wait_part_1)
								+ " "
								+ (int) day
								+ " "
								+ context
										.getString(R.string.msg_wait_part_day);
					} else if (hour >= 1) {
						message = context
								.getString(R.string.msg_wait_part_1)
								+ " "
								+ (int) hour
								+ " "
								+ context
										.getString(R.string.msg_wait_part_hour);
					} else if (minute >= 1) {
						message = context
								.getString(R.string.msg_wait_part_1)
								+ " "
								+ (int) minute
								+ " "
								+ context
										.getString(R.string.msg_wait_part_minute);
					} else {
						// Reached with under one minute left. It is also reached once the hold has
						// passed, because all three values are then negative.
						message = context
								.getString(R.string.msg_wait_verify);
					}
				} 
				holder.desTv.setText(message);
			} catch (Exception e) {
				e.printStackTrace();
				holder.desTv.setText(context.getString(R.string.msg_not_identify));
			}
		} else {
			holder.desTv.setText(context.getString(R.string.msg_install_fail));
		}
		
		try {
			// Same parse-then-format step as the status, falling back to the raw stored string
			// when it throws.
			Date date = DateUtil.getTimeFromFullDate(products.get(position).getInstalledDate());
			holder.dateTv.setText(DateUtil.getFullDate(date.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
			holder.dateTv.setText(products.get(position).getInstalledDate());
		}
	}
	
	public void addItems(List<Product> mItems) {
		// Grows the caller's list object, since the constructor kept its reference, then redraws.
		products.addAll(mItems);
		notifyDataSetChanged();
	}
	
	public List<Product> getItems() {
		return products;
	}
	
	public void removeAll(){
		// Points the adapter at a new empty list without clearing the old one.
		products = new ArrayList<Product>();
		
	}

}
