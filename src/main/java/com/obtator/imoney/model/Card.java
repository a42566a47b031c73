/*
 * Holds plain getters and setters with no checks; every field stays null or 0 until it is set.
 */
package com.obtator.imoney.model;

/**
 * An exchanged top-up card. The value is in thousands of VND.
 */
public class Card {
	private String code;
	private String number;
	private String serial;
	/**
	 * A value of 10 means 10,000 VND.
	 */
	private int value;
	private String date;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
