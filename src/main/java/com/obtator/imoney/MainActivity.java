/*
 * Builds the main screen from three parts: a side drawer whose rows map by position to screens
 * placed in content_frame, a menu button that opens the drawer, and a coin label read from the
 * stored user. Tapping a row replaces the shown screen and then closes the drawer. updateCoin
 * refreshes the label, and it also refreshes the card screen's title when that screen is shown
 * with its view.
 */
package com.obtator.imoney;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtator.imoney.model.CardInfor;
import com.obtator.imoney.model.Product;
import com.obtator.imoney.utility.IMoneyPreference;
import com.obtator.imoney.utility.Ultils;

import java.util.List;

/**
 * Hosts the screens of the side menu in content_frame. curFragment is the index of the screen
 * shown (each screen sets it in onResume); the product and card lists are kept here for the
 * screens.
 */
public class MainActivity extends FragmentActivity {
	public int curFragment;
	private List<Product> products;
	private List<CardInfor> cardInfors;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private TextView coinTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		drawerLayout = (DrawerLayout) findViewById(R.id.slidingmenumain);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		coinTv = (TextView) findViewById(R.id.MyTextViewGold);
		drawerList.setAdapter(ArrayAdapter.createFromResource(this, R.array.side_menu,
				android.R.layout.simple_list_item_1));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFragment(position);
				drawerLayout.closeDrawer(GravityCompat.START);
			}
		});
		findViewById(R.id.myButtonMenu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(GravityCompat.START);
			}
		});
		// This runs before any screen is added, so only the label is set here. It expects a stored
		// user, since getUserInfo gives null when none is saved.
		updateCoin();
		// On a restore, the fragment manager brings back the last screen by itself, so the home
		// screen is added here only on a first start.
		if (savedInstanceState == null) {
			showFragment(0);
		}
	}

	/**
	 * Shows the screen at index, in curFragment's order.
	 */
	private void showFragment(int index) {
		Fragment fragment;
		switch (index) {
		case 1:
			fragment = new CardInforFragment();
			break;
		case 2:
			fragment = new InstallHistoryFragment();
			break;
		case 3:
			fragment = new ExchangeHistoryFragment();
			break;
		case 4:
			fragment = new AboutFragment();
			break;
		case 5:
			fragment = new HelpFragment();
			break;
		// Index 0, and any position outside 1 to 5, falls back to the home screen.
		default:
			fragment = new HomeFragment();
			break;
		}
		// replace removes whatever screen is in content_frame, so only one screen is ever shown.
		// commit runs later on the main thread, which is why the tests idle the looper before
		// reading the screen back.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	public void updateCoin() {
		coinTv.setText(Ultils.decimalConvert(IMoneyPreference.getUserInfo(this).getGold()));
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The view check skips a card screen that is attached but whose view is not created yet.
		if (shown instanceof CardInforFragment && shown.getView() != null) {
			((CardInforFragment) shown).updateTitle();
		}
	}

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public List<CardInfor> getCardInfors() {
		return cardInfors;
	}

	public void setCardInfors(List<CardInfor> cardInfors) {
		this.cardInfors = cardInfors;
	}
}
