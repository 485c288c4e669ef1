/*
 * Holds one card's number (mPan), expiration month and year and verification number (mCvn), and is
 * Parcelable so FullWallet can write it into its own parcel with writeParcelable and rebuild it
 * through CREATOR. An expiration month or year never set stays 0, and an unset string stays null.
 */
package edu.normerix.aits.billing.wallet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The card behind a FullWallet: number, expiration and verification number.
 */
public class ProxyCard implements Parcelable {

	private String mPan;
	private int mExpirationMonth;
	private int mExpirationYear;
	private String mCvn;

	public ProxyCard() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them (string, int, int, string); changing
	 * the order on one side only would shift every later field.
	 */
	private ProxyCard(Parcel in) {
		mPan = in.readString();
		mExpirationMonth = in.readInt();
		mExpirationYear = in.readInt();
		mCvn = in.readString();
	}

	public String getPan() {
		return mPan;
	}

	public void setPan(String pan) {
		this.mPan = pan;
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

	public String getCvn() {
		return mCvn;
	}

	public void setCvn(String cvn) {
		this.mCvn = cvn;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPan);
		dest.writeInt(mExpirationMonth);
		dest.writeInt(mExpirationYear);
		dest.writeString(mCvn);
	}

	public static final Parcelable.Creator<ProxyCard> CREATOR = new Parcelable.Creator<ProxyCard>() {
		public ProxyCard createFromParcel(Parcel in) {
			return new ProxyCard(in);
		}

		public ProxyCard[] newArray(int size) {
			return new ProxyCard[size];
		}
	};
}
