package com.brisato.payment;

/** 支付结果回调 */
public interface OnPaymentResultListener {
	/**
	 * 支付状态更新
	 * 
	 * @param orderId 订单Id
	 * @param state 支付状态码
	 * @param order 订单信息
	 */
	public void onPaymentStateUpdate(String orderId, int state, PaymentOrder order);
}
