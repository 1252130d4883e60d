package com.brisato.payment;

/**
 * 
 *         <p>
 *         包含nibirupayment的内部api interface
 * 
 */

public interface IBrisatoPaymentInternalService extends BrisatoPaymentService {

    /**
     * Callbacks for account, login, register, email and payment events. Payment state arrives in
     * two forms: by trade id only, or with the whole PaymentOrder.
     */
    public interface OnPaymentManagerListener {

        /**
         * Account更新回调
         * 
         * @param account
         */
        public void onAccountUpdate(BrisatoAccount account);

        /**
         * Charge支付状态更新回调
         * 
         * @param tradeId 支付交易id
         * @param code  支付状态码
         */
        public void onChargePaymentStateUpdate(String tradeId, int code);

        /**
         * Login完成回调
         * 
         * @param account 验证返回的账户信息
         * @param code 验证状态
         */
        public void onLoginRes(BrisatoAccount account, int code);

        /**
         * 支付状态更新回调
         * 
         * @param tradeId 支付交易id
         * @param code 支付状态码
         */
        public void onPaymentStateUpdate(String tradeId, int code); 

        /**
         * 支付状态更新回调（返回订单对象）
         * 
         * @param order
         * @param code
         */
        public void onPaymentStateUpdateNew(PaymentOrder order, int code); 
        
        /**
         * Register完成回调
         * 
         * @param account 注册返回的账户信息
         * @param code 注册状态
         */
        public void onRegRes(BrisatoAccount account, int code);

        /**
         * Unlike login and register, the email result carries only a status code and no account.
         */
        public void onVerifyEmailRes(int code);

    }

    
    /**
     * 设置Payment Manager的侦听器
     * 
     * @param listener
     */
    public void setPaymentManagerListener(OnPaymentManagerListener listener);

    /** 通过channel和货币单位查找汇率
     * @param channel 充值方式
     * @param unit 货币单位
     */
     
    public double getPaymentRate(String channel, int unit);
    
    /**
     * 切换用户
     */
    public void switchUser();

    /**
     * 检查最新的user信息
     */
    public void checkUserState();

    /**
     * Charge订单支付结果
     * 
     * @param order charge订单号
     * @param listener 支付结果回调
     */
    public void checkChargeState(String order, OnChargeResultListener listener);

    /**
     * 启动charge支付流程
     * @param order 支付订单
     * @param payMode 支付模式
     * @param callMode 回调模式
     * @param listener 支付结果回调
     * @return
     */
    public boolean startCharge(PaymentOrder order, int payMode, int callMode, 
					OnPaymentResultListener listener);

    /** 如果当前账户email没验证，则可以触发验证流程 */
    
    public void startVerifyEmail();
    
    public String getVerifiedEmail();
    
    public void sendMessage(String info,int what, int second);
    
    /**
     * Here channel is an int, while getPaymentRate takes channel as a String.
     */
    public void setPaymentOrderState(String orderId, int channel, int state);

}
