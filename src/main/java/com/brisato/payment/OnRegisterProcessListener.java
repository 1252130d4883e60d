package com.brisato.payment;

/** 注册结果回调 */
public interface OnRegisterProcessListener {
	/**
	 * @param account 注册返回的账户信息
	 * @param code 注册状态码, 参见 BrisatoAccount.STATE_*
	 */
	public void onRegisterRes(BrisatoAccount account, int code);
}
