/*
 * Holds plain fields that IMoneyPreference saves and loads one by one; gold and pGold start at 0.
 */
package com.obtator.imoney.model;

/**
 * The signed-in user: id, coin (gold) and pcoin (pGold).
 */
public class UserInfo {
	private String userId;
	private int gold;
	private int pGold;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public int getpGold() {
		return pGold;
	}

	public void setpGold(int pGold) {
		this.pGold = pGold;
	}
}
