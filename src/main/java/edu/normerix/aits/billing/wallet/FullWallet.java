package edu.normerix.aits.billing.wallet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stored card: the gateway's billing id and the card it stands for.
 * Parcelable, since it travels back to the caller in an Intent.
 */
public class FullWallet implements Parcelable {

	private String mBillingId;
	private ProxyCard mProxyCard;

	public FullWallet() {
	}

	private FullWallet(Parcel in) {
		mBillingId = in.readString();
		mProxyCard = in.readParcelable(ProxyCard.class.getClassLoader());
	}

	public String getBillingId() {
		return mBillingId;
	}

	public void setBillingId(String billingId) {
		this.mBillingId = billingId;
	}

	public ProxyCard getProxyCard() {
		return mProxyCard;
	}

	public void setProxyCard(ProxyCard proxyCard) {
		this.mProxyCard = proxyCard;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mBillingId);
		dest.writeParcelable(mProxyCard, flags);
	}

	public static final Parcelable.Creator<FullWallet> CREATOR = new Parcelable.Creator<FullWallet>() {
		public FullWallet createFromParcel(Parcel in) {
			return new FullWallet(in);
		}

		public FullWallet[] newArray(int size) {
			return new FullWallet[size];
		}
	};
}
