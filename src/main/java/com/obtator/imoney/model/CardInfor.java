/*
 * Holds plain fields with no checks; a count of 0 means none are in stock.
 */
package com.obtator.imoney.model;

/**
 * A kind of card on offer: operator code, value in thousands of VND and how many are in stock.
 */
public class CardInfor {
	private String code;
	/**
	 * A value of 10 means 10,000 VND.
	 */
	private int value;
	private int count;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
