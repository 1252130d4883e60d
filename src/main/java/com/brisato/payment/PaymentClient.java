/*
 * Carries the calling app's key, package name and signature hash across process boundaries, and is
 * passed with every remote request.
 */
package com.brisato.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentClient implements Parcelable {
	public static final Parcelable.Creator<PaymentClient> CREATOR = new Parcelable.Creator<PaymentClient>() {
		@Override
		public final PaymentClient createFromParcel(Parcel parcel) {
			return new PaymentClient(parcel);
		}

		@Override
		public final PaymentClient[] newArray(int size) {
			return new PaymentClient[size];
		}
	};
	private String key;
	private String packageName;
	private String signature;

	public PaymentClient() {
	}

	/**
	 * Fields are read in the order packageName, signature, key. This must match writeToParcel
	 * exactly, or the values arrive in the wrong fields.
	 */
	public PaymentClient(Parcel parcel) {
		this.packageName = parcel.readString();
		this.signature = parcel.readString();
		this.key = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getKey() {
		return this.key;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public String getSignature() {
		return this.signature;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		// Write order here must stay in step with the Parcel constructor.
		parcel.writeString(this.packageName);
		parcel.writeString(this.signature);
		parcel.writeString(this.key);
	}
}
