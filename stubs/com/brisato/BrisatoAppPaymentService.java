/*
 * Stand-in for the Brisato app's payment service (billing and sign-in live in that app, which is
 * not rebuilt here). It keeps its listeners and what it was sent, and answers through the
 * listeners. Every payment and charge is answered unpaid; only a test's own call to
 * setAnswerPaid(true) makes it answer paid. Accounts live in its memory: register, then log in
 * with the same name and password. It has no dialogs, so a login or registration that would need
 * one is answered as cancelled by the user.
 */
package com.brisato;

import android.os.RemoteException;

import com.brisato.payment.BrisatoAccount;
import com.brisato.payment.IBrisatoPaymentListener;
import com.brisato.payment.IBrisatoPaymentService;
import com.brisato.payment.PaymentClient;
import com.brisato.payment.PaymentOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BrisatoAppPaymentService extends IBrisatoPaymentService.Stub {
    public static final int CLASS_VERSION = 1;
    public static final int PAY_RES_PAID = 100;
    public static final int PAY_RES_UNPAID = 101;
    /** The pay methods it takes, each at the rate of one. */
    public static final int[] SUPPORT_METHODS = {1024};

    private final List<IBrisatoPaymentListener> listeners = new ArrayList<>();
    private final Map<String, PaymentOrder> orders = new LinkedHashMap<>();
    private final Map<String, Integer> orderStates = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, BrisatoAccount> accounts = new HashMap<>();
    private BrisatoAccount current;
    private boolean answerPaid;

    /** For tests only: whether payments and charges are answered paid from now on. */
    public void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public List<PaymentOrder> getOrders() {
        return new ArrayList<>(orders.values());
    }

    public List<String> getMessages() {
        return messages;
    }

    public Integer getOrderState(String orderId) {
        return orderStates.get(orderId);
    }

    private interface Answer {
        void to(IBrisatoPaymentListener listener) throws RemoteException;
    }

    private void answer(Answer answer) throws RemoteException {
        for (IBrisatoPaymentListener listener : new ArrayList<>(listeners)) {
            answer.to(listener);
        }
    }

    private int resultOf(String orderId) {
        PaymentOrder order = orders.get(orderId);
        return order != null ? order.getPayRes() : PAY_RES_UNPAID;
    }

    private void keep(PaymentOrder order) {
        order.setPayRes(answerPaid ? PAY_RES_PAID : PAY_RES_UNPAID);
        orders.put(order.getOrderId(), order);
    }

    @Override
    public int requestPayment(PaymentClient client, PaymentOrder order, boolean paymentBack)
            throws RemoteException {
        keep(order);
        answer(listener -> listener.onPaymentStateUpdateNew(order, order.getPayRes()));
        return 0;
    }

    @Override
    public int requestPayment2(boolean paymentBack, PaymentClient client, PaymentOrder order)
            throws RemoteException {
        requestPayment(client, order, paymentBack);
        return 1;
    }

    @Override
    public void registerListener(IBrisatoPaymentListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(IBrisatoPaymentListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).asBinder() == listener.asBinder()) {
                listeners.remove(i);
            }
        }
    }

    @Override
    public int getClassVersion() {
        return CLASS_VERSION;
    }

    @Override
    public BrisatoAccount getCurrentAccount() {
        return current;
    }

    @Override
    public int[] getSupportMethod() {
        return SUPPORT_METHODS.clone();
    }

    @Override
    public boolean isCurrentAccountLogin() {
        return current != null && current.isLogin();
    }

    @Override
    public void checkPayment(PaymentClient client, String orderId) throws RemoteException {
        answer(listener -> listener.onPaymentStateUpdate(orderId, resultOf(orderId)));
    }

    @Override
    public boolean requestCharge(PaymentClient client, PaymentOrder order, int timeout,
            int timeInterval) throws RemoteException {
        keep(order);
        checkChargeState(client, order.getOrderId());
        return true;
    }

    @Override
    public void checkChargeState(PaymentClient client, String orderId) throws RemoteException {
        answer(listener -> listener.onChargeStateUpdate(orderId, resultOf(orderId)));
    }

    @Override
    public void checkUserState(PaymentClient client) throws RemoteException {
        answer(listener -> listener.onAccountUpdate(current));
    }

    @Override
    public double getPayRate(String price, int payMethod) {
        for (int method : SUPPORT_METHODS) {
            if (method == payMethod) {
                return 1;
            }
        }
        return -1;
    }

    /** The name of the current account, where it is an e-mail address that was verified. */
    @Override
    public String getVerifiedEmail() {
        if (current != null && current.isEmailVerified() && current.getUsername().contains("@")) {
            return current.getUsername();
        }
        return null;
    }

    @Override
    public boolean isDialogShowing() {
        return false;
    }

    @Override
    public void requestOrderList(PaymentClient client) throws RemoteException {
        answer(listener -> listener.onReceiveOrderList(getOrders()));
    }

    @Override
    public void sendMessage(String action, int arg1, int arg2) {
        messages.add(action + ";" + arg1 + ";" + arg2);
    }

    @Override
    public void setOrderState(String orderId, int channel, int state) {
        orderStates.put(orderId, state);
    }

    /** Keeps a logged-in account; else, or to switch user, the login dialog is needed. */
    @Override
    public void startLogin(PaymentClient client, boolean keepAccount) throws RemoteException {
        if (!keepAccount && current != null) {
            current.setLogin(false);
            current = null;
        }
        int state = isCurrentAccountLogin() ? BrisatoAccount.STATE_LOGIN_SUCC
                : BrisatoAccount.STATE_USER_CANCEL;
        answer(listener -> listener.onLoginRes(current, state));
    }

    @Override
    public void startLoginBack(PaymentClient client, String userName, String password)
            throws RemoteException {
        int state = logIn(userName, password);
        BrisatoAccount account = state == BrisatoAccount.STATE_LOGIN_SUCC ? current : null;
        answer(listener -> listener.onLoginRes(account, state));
    }

    private int logIn(String userName, String password) {
        if (isEmpty(userName) || isEmpty(password)) {
            return BrisatoAccount.STATE_INVALID_PARA;
        } else if (!passwords.containsKey(userName)) {
            return BrisatoAccount.STATE_LOGIN_NO_USER;
        } else if (!passwords.get(userName).equals(password)) {
            return BrisatoAccount.STATE_LOGIN_WRONG_PASS;
        }
        current = accounts.get(userName);
        current.setLogin(true);
        current.setLoginTime(System.currentTimeMillis());
        return BrisatoAccount.STATE_LOGIN_SUCC;
    }

    @Override
    public void startRegister(PaymentClient client) throws RemoteException {
        answer(listener -> listener.onRegisterRes(null, BrisatoAccount.STATE_USER_CANCEL));
    }

    @Override
    public void startRegisterBack(PaymentClient client, String userName, String password)
            throws RemoteException {
        int state = register(userName, password);
        BrisatoAccount account = state == BrisatoAccount.STATE_REG_SUCC ? accounts.get(userName) : null;
        answer(listener -> listener.onRegisterRes(account, state));
    }

    private int register(String userName, String password) {
        if (isEmpty(userName) || isEmpty(password)) {
            return BrisatoAccount.STATE_INVALID_PARA;
        } else if (passwords.containsKey(userName)) {
            return BrisatoAccount.STATE_REG_ALREADY_USER;
        }
        BrisatoAccount account = new BrisatoAccount();
        account.setUsername(userName);
        account.setUserId(accounts.size() + 1);
        passwords.put(userName, password);
        accounts.put(userName, account);
        return BrisatoAccount.STATE_REG_SUCC;
    }

    /** Marks the current account's e-mail verified and reports the account. */
    @Override
    public void startVerifyEmail() throws RemoteException {
        if (current != null) {
            current.setEmailState(true);
            checkUserState(null);
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
