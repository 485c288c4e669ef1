package edu.normerix.aits.billing.engine;

import edu.normerix.aits.billing.utils.Constants;

/**
 * Used to bundle together several objects needed for various types of processing
 * to simplify the interface calls on the 'Engines'
 *
 */
public class BillingBundle implements Constants {
	/**
	 * The card number, name and billing id are stored exactly as given, with no format or null
	 * checks.
	 */
	private String mCreditCard;
	private String mName;
	private String mBillingId;
	
	/**
	 * Month and year are plain ints with no range check, and both read 0 until set.
	 */
	private int mExpirationMonth;
	private int mExpirationYear;
	
	private String mCvv;
	
	/**
	 * The amount is kept as a String and never parsed into a number here.
	 */
	private String mAmount;
	private String mTransId;
	
	/**
	 * Both flags default to false, so a card is not stored unless setStoreCard(true) is called.
	 */
	private boolean mStoreCard = false;
	private boolean mVerbose = false;
	
	private int mEngine = ENGINE_TCLINK;
	
	/**
	 * Gets the credit card number
	 * @return the credit card number
	 */
	public String getCreditCard() {
		return mCreditCard;
	}
	
	public void setCreditCard(String creditCard) {
		this.mCreditCard = creditCard;
	}
	

	public String getBillingId() {
		return mBillingId;
	}

	public void setBillingId(String billingId) {
		this.mBillingId = billingId;
	}

	public int getExpirationMonth() {
		return mExpirationMonth;
	}

	public void setExpirationMonth(int expirationMonth) {
		this.mExpirationMonth = expirationMonth;
	}

	public int getExpirationYear() {
		return mExpirationYear;
	}

	public void setExpirationYear(int expirationYear) {
		this.mExpirationYear = expirationYear;
	}

	public String getCvv() {
		return mCvv;
	}

	public void setCvv(String cvv) {
		this.mCvv = cvv;
	}

	public String getAmount() {
		return mAmount;
	}

	public void setAmount(String amount) {
		this.mAmount = amount;
	}

	public boolean getStoreCard() {
		return mStoreCard;
	}

	public void setStoreCard(boolean storeCard) {
		this.mStoreCard = storeCard;
	}

	public boolean getVerbose() {
		return mVerbose;
	}

	public void setVerbose(boolean verbose) {
		this.mVerbose = verbose;
	}

	public int getEngine() {
		return mEngine;
	}

	/**
	 * The value is an engine id. AbstractEngine.getEngine accepts only ENGINE_TCLINK and throws
	 * for anything else.
	 */
	public void setEngine(int engine) {
		this.mEngine = engine;
	}

	public String getTransId() {
		return mTransId;
	}

	public void setTransId(String transId) {
		this.mTransId = transId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}
}
