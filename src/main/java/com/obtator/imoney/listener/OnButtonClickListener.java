package com.obtator.imoney.listener;

/**
 * The interface on button click listener
 * 
 */
public interface OnButtonClickListener {
	/**
	 * On click
	 */
	public void onClick();
}
