/*
 * Inflates loading_layout into itself and switches between a progress bar and a message. The
 * message passes taps on to the listener given to setOnclick, so a screen can retry a failed load
 * from it.
 */
package com.obtator.imoney.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtator.imoney.R;

/**
 * Shows a progress bar while loading, else a message that retries when tapped.
 */
public class LoadingLayout extends LinearLayout {
	private ProgressBar progressBar;
	private TextView messageTv;
	private View.OnClickListener onClickListener;

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.loading_layout, this, true);
		progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		messageTv = (TextView) findViewById(R.id.tv_error_message);
		messageTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps made before setOnclick is called do nothing.
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
			}
		});
	}

	public void setOnclick(View.OnClickListener listener) {
		onClickListener = listener;
	}

	public void setLoading(boolean isLoading) {
		// Uses the connection-lost retry text as the message for the not-loading state.
		setLoading(getContext().getString(R.string.connection_lost_retry), isLoading);
	}

	public void setLoading(String message, boolean isLoading) {
		progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		messageTv.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		// The text is set even while loading, so it is ready when the message becomes visible.
		messageTv.setText(message);
	}
}
