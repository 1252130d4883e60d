package com.brisato.payment;

import android.content.Context;

/**
 * 
 * 
 *         <p>
 *         主要的service部分
 * 
 */

public interface BrisatoPaymentService {

	/** 在支付SDK初始化完成时回调 */
	public interface OnPaymentSeviceListener {
		/**
		 * 支付SDK初始化完成回调
		 * 
		 * @param ready 初始化完成?
		 */
		public void onPaymentServiceReady(boolean ready);
	}

	/** 检查本地Nibiru支付服务是否安装 */
	public boolean checkBrisatoInstall(final Context context,
			final boolean asyncInstall);

	/**
	 * 根据orderId 主动查询某次订单支付结果<br/>
	 * 用于在客户订单第一次返回结果未知的情况下 继续查询该订单号码的订单支付状态
	 * 
	 * @param orderId 订单Id
	 * @param listener 支付结果回调
	 */
	public void checkPaymentState(String orderId,
			OnPaymentResultListener listener);

	public BrisatoAccount getCurrentAccount();

	public int[] getSupportMethod();

	/**
	 * 判断当前用户是否登录
	 * 
	 * @return true表示已经登陆 
	 */
	public boolean isCurrentAccountLogin();

	public boolean isDialogShowing();

	public boolean isServiceEnable();

	public boolean registerService(final Context context);

	/**
	 * Overload that also takes a listener, whose onPaymentServiceReady reports whether
	 * initialisation finished.
	 */
	public boolean registerService(
			final Context context,
			final BrisatoPaymentService.OnPaymentSeviceListener listener);

	public void requestOrderList(
			final OnOrderListListener listener);

	public void setEnable(final boolean enabled);

	public void setPaymentServiceListener(
			final BrisatoPaymentService.OnPaymentSeviceListener listener);

	public void startLogin(final OnLoginProcessListener listener);
	
	/**
	 * This and startRegisterBack take the username and password as arguments, while startLogin and
	 * startRegister take only a listener.
	 */
	public void startLoginBack(final String username,final String pwd
			, OnLoginProcessListener cb);

	
	/** 
	 * 启动支付流程 <br/>
	 * @param order 支付订单
	 * @param listener 支付结果回调
	 * @return  订单启动结果
	 */
	public int startPaymentProcess(
			final PaymentOrder order,
			final OnPaymentResultListener listener);
	
	/** 
	 * 启动支付流程（后台） <br/>
	 * @param order 支付订单
	 * @param listener 支付结果回调
	 * 
	 * @return  订单启动结果
	 */
	public int startPaymentProcessBack(
			final PaymentOrder order,
			final OnPaymentResultListener listener);
	
	public void startRegister(final OnRegisterProcessListener listener);
	
	public void startRegisterBack(final String username,final String pwd
			, OnRegisterProcessListener cb);

	public void unregisterService();
}
