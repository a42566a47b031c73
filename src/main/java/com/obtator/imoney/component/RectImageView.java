/*
 * Adds no measuring of its own, so it takes the size its layout gives.
 */
package com.obtator.imoney.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The large image of an app's detail.
 */
public class RectImageView extends ImageView {
	public RectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
