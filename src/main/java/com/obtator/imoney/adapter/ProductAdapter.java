/*
 * Renders the product offer list, where each row's background, text colors, rule text and status
 * line depend on the product's code. Code -1 rows describe how to earn gold from the product's run
 * time and hold days, and have a tappable rule label that opens DescriptionDlg. Code 4 rows cannot
 * be installed, codes 1 and 2 count as installed, and any other code counts as failed. Every
 * branch of initView sets the background, one of three initTextColor schemes, the rule text and
 * the status line, so a recycled row keeps nothing from the product it showed before.
 */
package com.obtator.imoney.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obtator.imoney.R;
import com.obtator.imoney.component.SquareImageView;
import com.obtator.imoney.dialog.DescriptionDlg;
import com.obtator.imoney.model.Product;
import com.obtator.imoney.model.SideMenu;
import com.obtator.imoney.utility.DateUtil;
import com.obtator.imoney.utility.Ultils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProductAdapter extends ArrayAdapter<SideMenu> {

	private Context context;
	private List<Product> products;
	private static LayoutInflater inflater = null;
	/**
	 * Set at construction. calculateTime measures elapsed time against this fixed moment.
	 */
	private Calendar calendar;

	public ProductAdapter(Context context, List<Product> products) {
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
			// All rows share one layout, so no view types are declared.
			convertView = inflater.inflate(R.layout.item_product2, null);
			holder.rulerTv = (TextView) convertView
					.findViewById(R.id.myTextViewCondition);

			holder.rulerMessageTv = (TextView) convertView
					.findViewById(R.id.myTextViewLaw);

			holder.titleTv = (TextView) convertView
					.findViewById(R.id.myTextViewTitle);

			holder.goldTitleTv = (TextView) convertView
					.findViewById(R.id.myTextViewGoldTitle);

			holder.goldTv = (TextView) convertView
					.findViewById(R.id.myTextViewGold);

			holder.desTv = (TextView) convertView
					.findViewById(R.id.myTextViewDes);

			holder.rootLayout = (RelativeLayout) convertView
					.findViewById(R.id.ll_root);

			holder.rightLayout = (LinearLayout) convertView
					.findViewById(R.id.myLayoutRight);

			holder.imageView = (SquareImageView) convertView
					.findViewById(R.id.myImageViewIcon);

			holder.plusIcon = (ImageView) convertView
					.findViewById(R.id.myImageViewPlus);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initView(position, holder);
		return convertView;
	}

	public class ViewHolder {

		public SquareImageView imageView;
		public TextView rulerTv;
		public TextView rulerMessageTv;
		public TextView titleTv;
		public TextView goldTitleTv;
		public TextView goldTv;
		public TextView desTv;

		public RelativeLayout rootLayout;

		public LinearLayout rightLayout;

		public ImageView plusIcon;
	}

	/**
	 * position is final so the click listener below can capture it.
	 */
	private void initView(final int position, ViewHolder holder) {

		holder.titleTv.setText(products.get(position).getTitle());

		Picasso.with(context)
				.load("http://media-server.example" + products.get(position).getImage())
				.error(R.drawable.ic_no_image).placeholder(R.drawable.ic_no_image)
				.into(holder.imageView);

		holder.goldTv
				.setText(Ultils.decimalConvert(products.get(position).getGold()));

		if (products.get(position).getCode() == -1) {
			// Hold days above zero give the gold background and scheme 1. Example: a run time of 5
			// and a hold of 3 give the run-and-hold text containing "5'" and "3" days, while a run
			// time of 0 gives the install-and-hold text.
			if (products.get(position).getAppHoldDay() > 0) {
				if (products.get(position).getTime2RunApp() > 0) {
					holder.rulerMessageTv.setText(context
							.getString(R.string.run_and_hold_part_1)
							+ " "
							+ products.get(position).getTime2RunApp()
							+ "' "
							+ context.getString(R.string.run_and_hold_part_2)
							+ " "
							+ products.get(position).getAppHoldDay()
							+ " "
							+ context.getString(R.string.day));
				} else {
					holder.rulerMessageTv.setText(context
							.getString(R.string.install_and_hold)
							+ " "
							+ products.get(position).getAppHoldDay()
							+ " "
							+ context.getString(R.string.day));
				}

				holder.rootLayout.setBackgroundColor(0xffaf8b2b);
				holder.rightLayout
						.setBackgroundResource(R.drawable.bg_gold_yellow);
				initTextColor(1, holder);
			} else {
				// With no hold period the row gets the blue background and scheme 0. The run time
				// appears only when it is above zero.
				holder.rootLayout.setBackgroundColor(0xffa3e0ad);
				holder.rightLayout
						.setBackgroundResource(R.drawable.bg_gold_blue);
				if (products.get(position).getTime2RunApp() > 0) {
					holder.rulerMessageTv.setText(context
							.getString(R.string.install_and_play)
							+ " "
							+ products.get(position).getTime2RunApp() + "'");
				} else {
					holder.rulerMessageTv.setText(context
							.getString(R.string.install_to_get_gold));
				}

				initTextColor(0, holder);
			}

			// Cleared so that a recycled row does not keep the status text of an installed
			// product.
			holder.desTv.setText("");
			holder.rulerTv.setVisibility(View.VISIBLE);
			// Each bind sets a new listener, so a tap opens the product currently at this
			// position. The other branches hide the label with GONE, and a hidden view receives no
			// taps.
			holder.rulerTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDetail(position);
				}
			});
		} else if (products.get(position).getCode() == 4) {
			// Code 4 uses the installed styling with fixed cannot-install and cannot-get-gold
			// texts.
			initTextColor(2, holder);
			holder.rootLayout.setBackgroundColor(0xffb37232);
			holder.rightLayout
					.setBackgroundResource(R.drawable.bg_gold_installed);
			holder.rulerTv.setVisibility(View.GONE);
			holder.rulerMessageTv.setText(context
					.getString(R.string.can_not_install));
			holder.desTv.setText(context
					.getString(R.string.can_not_get_gold));
		} else {
			initTextColor(2, holder);
			holder.rootLayout.setBackgroundColor(0xffb37232);
			holder.rightLayout
					.setBackgroundResource(R.drawable.bg_gold_installed);
			holder.rulerTv.setVisibility(View.GONE);
			// Codes 1 and 2 share this rule text and differ only in what calculateTime returns for
			// them.
			if (products.get(position).getCode() == 1) {
				holder.rulerMessageTv.setText(context
						.getString(R.string.installed));
				holder.desTv.setText(calculateTime(products.get(position)));
			} else if(products.get(position).getCode() == 2){
				holder.rulerMessageTv.setText(context
						.getString(R.string.installed));
				holder.desTv.setText(calculateTime(products.get(position)));
			}  else {
				// Any code other than -1, 1, 2 and 4 is shown as a failed install.
				holder.rulerMessageTv.setText(context.getString(R.string.msg_install_fail));
				holder.desTv.setText(context.getString(R.string.can_not_get_gold));
			}
			
		}
	}

	/**
	 * For code 2, returns the remaining hold time. Example: a 2-day hold with 47.5 hours elapsed
	 * gives day about 0.02, hour truncated to 0 and minute to 30, so the text is the minute form.
	 * Elapsed time of zero or less, or a parse failure, gives the unidentified text, and every
	 * other code reports the gold earned.
	 */
	private String calculateTime(Product product) {
		String message = "";
		// code 2: installed but still within the hold period
		if (product.getCode() == 2) {
			try {
				long installedTime = DateUtil
						.getTimeFromFullDate(product.getInstalledDate())
						.getTime();
				long expiredTime = calendar.getTimeInMillis() - installedTime;
				if (expiredTime > 0) {
					float day = product.getAppHoldDay()
							- (expiredTime / 8.64E07F);
					float hour = (int) ((product.getAppHoldDay() * 24.0F) - (expiredTime / 3.6E06F));
					float minute = (int) ((product.getAppHoldDay() * 24.0F * 60.0F) - (expiredTime * 60.0F / 3.6E06F));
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
						message = context
								.getString(R.string.msg_wait_verify);
					}
				} else {
					message = context.getString(R.string.msg_not_identify);
				}

			} catch (Exception e) {
				e.printStackTrace();
				message = context.getString(R.string.msg_not_identify);
			}
		} else {
			// Reached for code 1 from initView. The gold amount uses the same formatter as the
			// gold column.
			message = context.getString(R.string.msg_got_gold) + " "
					+ Ultils.decimalConvert(product.getGold()) + " " + context.getString(R.string.gold);
		}
		return message;
	}

	private void showDetail(int position) {
		// Opens the detail screen only when both the description and the app link are present;
		// otherwise a tap does nothing.
		if (products.get(position).getDescription() != null
				&& products.get(position).getAppLink() != null) {
			Intent intent = new Intent(context, DescriptionDlg.class);
			Bundle bundle = new Bundle();
			// Each field travels as a Bundle extra under the key shown, and reading it back needs
			// that key and the same type, String or int. Values are taken from the product at tap
			// time.
			bundle.putString("DES", products.get(position).getDescription());
			bundle.putString("LINK", products.get(position).getAppLink());
			bundle.putInt("HOLD_DAY", products.get(position).getAppHoldDay());
			bundle.putString("AP_ID", products.get(position).getApp_id());
			bundle.putInt("GOLD", products.get(position).getGold());
			bundle.putInt("TIME_RUN", products.get(position).getTime2RunApp());
			bundle.putString("TITLE", products.get(position).getTitle());
			bundle.putString("LARGE", products.get(position).getThumbnailLarge());
			bundle.putString("PACKAGE", products.get(position).getPackageName());
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	private void showAlertDialog(String message) {

	}

	/**
	 * Scheme 0 makes all text black and uses the ic_conggold_2 plus icon. Scheme 1 keeps the gold
	 * title and gold amount black and makes the title, rule text and status white. Scheme 2 makes
	 * all of these white. The rule label stays black in every scheme, schemes 1 and 2 use
	 * ic_conggold_1, and any other type changes nothing.
	 */
	private void initTextColor(int type, ViewHolder holder) {
		switch (type) {
		case 0:
			holder.goldTitleTv.setTextColor(Color.BLACK);
			holder.titleTv.setTextColor(Color.BLACK);
			holder.goldTv.setTextColor(Color.BLACK);
			holder.rulerMessageTv.setTextColor(Color.BLACK);
			holder.rulerTv.setTextColor(Color.BLACK);

			Picasso.with(context).load(R.drawable.ic_conggold_2)
					.into(holder.plusIcon);
			holder.desTv.setTextColor(Color.BLACK);
			break;
		case 1:
			holder.goldTitleTv.setTextColor(Color.BLACK);
			holder.titleTv.setTextColor(Color.WHITE);
			holder.goldTv.setTextColor(Color.BLACK);
			holder.rulerMessageTv.setTextColor(Color.WHITE);
			holder.rulerTv.setTextColor(Color.BLACK);
			Picasso.with(context).load(R.drawable.ic_conggold_1)
					.into(holder.plusIcon);
			holder.desTv.setTextColor(Color.WHITE);
			break;
		case 2:
			holder.goldTitleTv.setTextColor(Color.WHITE);
			holder.titleTv.setTextColor(Color.WHITE);
			holder.goldTv.setTextColor(Color.WHITE);
			holder.rulerMessageTv.setTextColor(Color.WHITE);
			holder.rulerTv.setTextColor(Color.BLACK);
			Picasso.with(context).load(R.drawable.ic_conggold_1)
					.into(holder.plusIcon);
			holder.desTv.setTextColor(Color.WHITE);
			break;
		default:
			break;
		}
	}
	public void addItems(List<Product> mItems) {
		// Appends into the list object the caller passed in, then redraws.
		products.addAll(mItems);
		notifyDataSetChanged();
	}
	
	public List<Product> getItems() {
		return products;
	}
	
	public void removeAll(){
		// Points the adapter at a new empty list; the previous list object is not cleared.
		products = new ArrayList<Product>();
		
	}
}
