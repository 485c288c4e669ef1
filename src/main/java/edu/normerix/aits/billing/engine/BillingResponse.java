/*
 * Mutable result holder that every Engine operation receives, beside its int error code; fields
 * stay null or zero until set.
 */
package edu.normerix.aits.billing.engine;

import edu.normerix.aits.billing.wallet.FullWallet;

/**
 * An object to hold the auth code and/or transaction id.
 */
public class BillingResponse {
	
	/**
	 * Untyped, so callers must check what kind of error it holds.
	 */
	private Object mError;
	/**
	 * Public, with no accessor; starts empty rather than null.
	 */
	public String mAuthcodeString = "";
	private int mAuthCode;
	private String mTransId;
	private FullWallet mFullWallet;

	
	public Object getError() {
		return mError;
	}

	public void setError(Object error) {
		this.mError = error;
	}

	public String getTransId() {
		return mTransId;
	}

	public void setTransId(String transId) {
		this.mTransId = transId;
	}

	public void setAuthCode(int authCode) {
		this.mAuthCode = authCode;
	}
	
	public int getAuthCode() {
		return mAuthCode;
	}

	public FullWallet getFullWallet() {
		return mFullWallet;
	}

	public void setFullWallet(FullWallet fullWallet) {
		this.mFullWallet = fullWallet;
	}
}
