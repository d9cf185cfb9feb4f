package com.brivetor.android.sdk.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable entry for one payment method: id, name, logo, currency, an untyped form list and
 * optional tips. Every field starts null and is set only through its setter.
 */
public class PopularPayment implements Serializable {

	private static final long serialVersionUID = -8100953416667189145L;

	private String pmId;
	private String name;
	private String logo;
	private String mCurrency;
	private ArrayList form;
	private PayTips mPayTips;

	public String getCurrency() {
		return mCurrency;
	}

	/**
	 * @return the form
	 */
	public ArrayList getForm() {
		// Returns the stored list itself, so changes to it also change this object.
		return form;
	}

	/**
	 * @return the logo
	 */
	public String getLogo() {
		return logo;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the pmId
	 */
	public String getPMId() {
		return pmId;
	}

	/**
	 * @return the tips
	 */
	public PayTips getTips() {
		return mPayTips;
	}

	public void setCurrency(String currency) {
		this.mCurrency = currency;
	}

	/**
	 * @param form
	 *            the form to set
	 */
	public void setForm(ArrayList form) {
		this.form = form;
	}

	/**
	 * @param logo
	 *            the logo to set
	 */
	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param pmId
	 *            the pmId to set
	 */
	public void setPMId(String pmId) {
		this.pmId = pmId;
	}

	/**
	 * @param tips
	 *            the tips to set
	 */
	public void setTips(PayTips tips) {
		this.mPayTips = tips;
	}

}
