/*
 * Holds a plain pair of strings with getters and setters; both are null until set.
 */
package com.obtator.imoney.model;

/**
 * The key and token that check_count gives for one install.
 */
public class StepCode {
	private String key;
	private String token;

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
}
