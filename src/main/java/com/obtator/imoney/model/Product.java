/*
 * Holds one app's data as plain fields, read and written through getters and setters. There are no
 * checks, and no defaults beyond Java's zero, false and null.
 */
package com.obtator.imoney.model;

/**
 * One app of the list, of the install history, or a row of PRODUCT_TABLE.
 */
public class Product {
	private int id;
	private String packageName;
	private String app_id;
	/**
	 * The history list counts the time left from installedDate plus this many days. With 3, an app
	 * installed 30 hours ago shows 1 day left.
	 */
	private int appHoldDay;
	private String title;
	private int time2RunApp;
	/**
	 * Text in DateUtil's yyyy-MM-dd HH:mm:ss form, as the tests write it.
	 */
	private String installedDate;
	private int gold;
	private String image;
	private String description;
	private String appLink;
	private String key;
	private String token;
	private boolean passed;
	private int curTime;
	/**
	 * A status code. The history tests use 2 while the hold time runs, and a failed install's row
	 * shows an alert when tapped.
	 */
	private int code;
	private int priority;
	/**
	 * Read by isHeader, but this class has no setter for it, so it stays false unless code writes
	 * the field directly.
	 */
	private boolean header;
	private String thumbnailLarge;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public int getAppHoldDay() {
		return appHoldDay;
	}

	public void setAppHoldDay(int appHoldDay) {
		this.appHoldDay = appHoldDay;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTime2RunApp() {
		return time2RunApp;
	}

	public void setTime2RunApp(int time2RunApp) {
		this.time2RunApp = time2RunApp;
	}

	public String getInstalledDate() {
		return installedDate;
	}

	public void setInstalledDate(String installedDate) {
		this.installedDate = installedDate;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAppLink() {
		return appLink;
	}

	public void setAppLink(String appLink) {
		this.appLink = appLink;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isPassed() {
		return passed;
	}

	public void setPassed(boolean passed) {
		this.passed = passed;
	}

	public int getCurTime() {
		return curTime;
	}

	public void setCurTime(int curTime) {
		this.curTime = curTime;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isHeader() {
		return header;
	}

	public String getThumbnailLarge() {
		return thumbnailLarge;
	}

	public void setThumbnailLarge(String thumbnailLarge) {
		this.thumbnailLarge = thumbnailLarge;
	}
}
