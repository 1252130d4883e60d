package com.brisato.payment;

/** Charge支付结果回调 */
public interface OnChargeResultListener {
	/**
	 * @param orderId charge订单号
	 * @param state 支付状态码
	 */
	public void onChargeStateUpdate(String orderId, int state);
}
