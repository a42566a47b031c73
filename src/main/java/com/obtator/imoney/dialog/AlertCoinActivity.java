/*
 * Shows a dialog-style message about coins for one package, whose outcome and package name arrive
 * as intent extras, and removes the stored product when it is no longer held. On success, the text
 * is built from the product's title and gold, ending with one of two strings chosen by whether
 * appHoldDay is positive. On failure it shows the MSG extra. Tapping the OK button or the root
 * layout closes it.
 */
package com.obtator.imoney.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtator.imoney.R;
import com.obtator.imoney.dao.ProductDao;
import com.obtator.imoney.model.Product;

public class AlertCoinActivity extends Activity {
	private String msg;
	private boolean success;
	private String packageName;

	private TextView msgTv;

	private ProductDao productDao;
	private Product product;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_coin_added);
		productDao = ProductDao.getInstance(this);
		Bundle bundle = getIntent().getExtras();
		
		if(bundle != null) {
			success = bundle.getBoolean("SUCCESS");
			if(!success)
				msg = bundle.getString("MSG");
			packageName = bundle.getString("PACKAGE");
			// The lookup runs only when extras exist. Without them product stays null and the
			// activity finishes.
			product = productDao.getProduct(packageName);
		}
		msgTv = (TextView) findViewById(R.id.myTextViewMessage);
		
		if(product != null)
		{
			if(success) {
				if(product.getAppHoldDay() > 0) {
					msg = getString(R.string.msg_help_part_1) + " " + product.getTitle() + " " 
							+ getString(R.string.msg_help_part_2) + " " +  product.getGold() + " " + getString(R.string.msg_help_part_3_2);
				} else {
					msg = getString(R.string.msg_help_part_1) + " " + product.getTitle() + " " 
							+ getString(R.string.msg_help_part_2) + " " +  product.getGold() + " " + getString(R.string.msg_help_part_3_1);
					// This branch is reached when appHoldDay is not positive. deleteProduct
					// removes the row only when the value is exactly 0, so a negative value keeps
					// it.
					deleteProduct();
				}

			} else {
				if(msg == null) {
					// finish does not return from onCreate, so the delete and setText below still
					// run.
					finish();
				}
				deleteProduct();
			}
			msgTv.setText(msg);
		} else {
			finish();
		}
		
		findViewById(R.id.myButtonOk).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertCoinActivity.this.finish();
			}
		});
		
		findViewById(R.id.myLayoutRoot).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertCoinActivity.this.finish();
			}
		});
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Deletes the stored product only when appHoldDay is 0. A positive hold day keeps the row on
	 * both the success and the failure path.
	 */
	private void deleteProduct() {
		if(product.getAppHoldDay() == 0) {
			productDao.delete(product.getPackageName());
		}
	}
}
