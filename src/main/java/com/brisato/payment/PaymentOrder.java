/*
 * Holds one payment order (ids, product name, price, pay method and result) and carries it across
 * Binder as a Parcelable. writeToParcel and the Parcel constructor must list the fields in the
 * same order, because CREATOR rebuilds an order by reading the values back one after another.
 * isConsistant checks that an order handed back matches the one that was sent, and descriptionRes
 * turns a start-of-payment result code into text.
 */
package com.brisato.payment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 
 * <p>
 * 类说明：
 * 
 *         <p>
 *         Payment order data structure, include orderId/product/price/pay method/pay result
 * 
 */

public class PaymentOrder implements Parcelable {

	/**
	 * Required by Parcelable. The Stubs use it to rebuild orders from incoming parcels.
	 */
	public static final Parcelable.Creator<PaymentOrder> CREATOR = new Parcelable.Creator<PaymentOrder>() {
		@Override
		public final PaymentOrder createFromParcel(Parcel p) {
			// Reads the fields in place through the Parcel constructor, which leaves the parcel
			// positioned after this order's last field.
			return new PaymentOrder(p);
		}

		@Override
		public final PaymentOrder[] newArray(int s) {
			return new PaymentOrder[s];
		}
	};
	/** 订单唯一标示 */
	private String orderId;
	/** 商品id */
	private String productId;
	/** 商品名称 */
	private String productName;
	/** 支付金额 */
	private double paymentPrice;
	/** 支付方式 */
	private int payMethod;
	/** 支付结果, 100表示支付成功 */
	private int payRes;

	public PaymentOrder() {
		super();
	}

	public PaymentOrder(Parcel in) {
		// Fields are read in the order writeToParcel writes them.
		super();
		this.orderId = in.readString();
		this.productId = in.readString();
		this.productName = in.readString();
		this.paymentPrice = in.readDouble();
		this.payMethod = in.readInt();
		this.payRes = in.readInt();
	}

	/**
	 * 启动支付流程返回结果的说明
	 * 
	 * @param res startPaymentProcess返回的结果
	 * @return 结果说明
	 */
	public static String descriptionRes(int res) {
		// For example, 116 gives "The payment plugin must be updated", and any code not listed,
		// such as 113, gives "Unknown result".
		switch (res) {
		case 0:
			return "Payment started";
		case 110:
			return "Invalid payment order";
		case 111:
			return "Payment service unavailable or the Brisato app is not installed";
		case 112:
			return "No payment client, check brisato_payment_key";
		case 116:
			return "The payment plugin must be updated";
		case -1:
			return "The payment service failed";
		default:
			return "Unknown result";
		}
	}

	/**
	 * 返回的订单是否为发起的订单
	 * 
	 * @param order 返回的订单
	 * @return true表示为同一订单
	 */
	public boolean isConsistant(PaymentOrder order) {
		// A null order never matches. productName and payRes are left out, so an order that comes
		// back with a new result still matches. Price is compared as an exact double, and
		// TextUtils.equals counts two null ids as equal.
		return order != null && TextUtils.equals(this.orderId, order.orderId)
				&& TextUtils.equals(this.productId, order.productId)
				&& this.paymentPrice == order.paymentPrice && this.payMethod == order.payMethod;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the order holds no file descriptors.
		return 0;
	}

	public String getOrderId() {
		return this.orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductId() {
		return this.productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return this.productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public double getPaymentPrice() {
		return this.paymentPrice;
	}

	public void setPaymentPrice(double paymentPrice) {
		this.paymentPrice = paymentPrice;
	}

	public int getPayMethod() {
		return this.payMethod;
	}

	public void setPayMethod(int payMethod) {
		this.payMethod = payMethod;
	}

	public int getPayRes() {
		return this.payRes;
	}

	public void setPayRes(int payRes) {
		this.payRes = payRes;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Keep this order in step with the Parcel constructor.
		out.writeString(this.orderId);
		out.writeString(this.productId);
		out.writeString(this.productName);
		out.writeDouble(this.paymentPrice);
		out.writeInt(this.payMethod);
		out.writeInt(this.payRes);
	}
}
