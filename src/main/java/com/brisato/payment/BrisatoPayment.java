/*
 * Static entry point that hands out a new payment service object on every call and reports the
 * fixed SDK version.
 */
package com.brisato.payment;

public class BrisatoPayment {
	final static public int VERSION = 0; 
	
	final static public String SERVICE_NAME = "com.brisato.payment.service";
	
	/**
	 * 获取Payment Service，使用nibiru来处理payment交易
	 * */
	public static BrisatoPaymentService getPaymentService(){
		return new BrisatoPaymentServiceImpl();
	}
	
	/**
	 * 获取支付SDK版本信息 
	 */
	
	public static int getVersion(){
		return BrisatoPayment.VERSION;
	}
}
