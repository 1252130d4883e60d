package com.brisato.payment;

/** 登录结果回调 */
public interface OnLoginProcessListener {
	/**
	 * @param account 登录返回的账户信息
	 * @param code 登录状态码, 参见 BrisatoAccount.STATE_*
	 */
	public void onLoginRes(BrisatoAccount account, int code);
}
