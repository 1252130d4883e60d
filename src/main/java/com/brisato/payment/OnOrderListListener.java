package com.brisato.payment;

import java.util.List;

/** 订单列表回调 */
public interface OnOrderListListener {
	/**
	 * @param orders 当前用户的订单列表
	 */
	public void onReceiveOrderList(List<PaymentOrder> orders);
}
