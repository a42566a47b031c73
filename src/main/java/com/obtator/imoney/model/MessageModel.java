/*
 * Has setters only, so nothing in this class reads the title or description back.
 */
package com.obtator.imoney.model;

/**
 * A notification message: title and description.
 */
public class MessageModel {
	private String title;
	private String description;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
