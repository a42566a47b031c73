package com.obtator.imoney.listener;

/**
 * Listener when item click
 * 
 */
public interface OnItemClickListener {
	/**
	 * On click
	 */
	public void onClick(int idx);
}
