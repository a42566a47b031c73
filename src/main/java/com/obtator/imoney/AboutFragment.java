/*
 * Shows the about screen by reusing the help layout and filling its title and body text views with
 * the about strings when the view is created.
 */
package com.obtator.imoney;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutFragment extends Fragment{
	
	private MainActivity mainActivity;
	private TextView titleTv;
	private TextView contentTv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_help, container, false);
		mainActivity = (MainActivity) getActivity();
		init(rootView);
		return rootView;
	}
	
	protected void init(View view){
		titleTv = (TextView) view.findViewById(R.id.myTextViewHelpTitle);
		contentTv = (TextView) view.findViewById(R.id.myTextViewHelp);
		titleTv.setText(R.string.about);
		contentTv.setText(R.string.about_text);
	}
	
	@Override
	public void onResume() {
		// Records index 4 as the current screen. CardInforFragment's callbacks update their views
		// only when curFragment is 1, so they skip those updates while this screen is current.
		mainActivity.curFragment = 4;
		super.onResume();
	}

}
