/*
 * Static help screen that fills its title and body from string resources. On resume it sets
 * mainActivity.curFragment to 5 so the activity knows this screen is current.
 */
package com.obtator.imoney;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class HelpFragment extends Fragment {
	private TextView titleTv;
	private TextView contentTv;
	private MainActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_help, container, false);
		// The cast requires the host activity to be a MainActivity; onResume relies on this field
		// being set here.
		mainActivity = (MainActivity) getActivity();
		init(rootView);
		return rootView;
	}

	protected void init(View view) {
		titleTv = (TextView) view.findViewById(R.id.myTextViewHelpTitle);
		contentTv = (TextView) view.findViewById(R.id.myTextViewHelp);
		titleTv.setText(R.string.help);
		contentTv.setText(R.string.help_text);
	}

	@Override
	public void onResume() {
		mainActivity.curFragment = 5;
		super.onResume();
	}

}
