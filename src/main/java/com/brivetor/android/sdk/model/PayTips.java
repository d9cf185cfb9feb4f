/*
 * Serializable holder for a tip's title, description and an untyped value list, readable both as
 * public fields and through getters.
 */
package com.brivetor.android.sdk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PayTips implements Serializable {

	private static final long serialVersionUID = 6024695022005807338L;

	public String description;
	public String title;
	public ArrayList value;

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the value
	 */
	public ArrayList getValue() {
		return value;
	}

}
