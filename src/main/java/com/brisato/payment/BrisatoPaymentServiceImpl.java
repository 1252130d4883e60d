/*
 * Binds to an external payment service process, checks that the service package's signature hash
 * is one of two fixed values, builds a PaymentClient from the app's key resource and signature,
 * and forwards login, register, payment, charge and query calls over the remote interface.
 * Callbacks from the remote side arrive on PaymentListenerStub. Payment callbacks are deduplicated
 * by order id. Every callback is posted to mHandler as a Runnable that calls whichever listener is
 * stored at that moment. Most calls do nothing, or return a default, until registerService has
 * bound and onServiceConnected has run. A payment started while the plugin is missing or outdated
 * is parked and sent again later.
 */
package com.brisato.payment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BrisatoPaymentServiceImpl implements IBrisatoPaymentInternalService {
	private Context mContext;
	private IBrisatoPaymentService paymentService;
	/**
	 * The single callback binder given to the remote service on connect and removed in
	 * unregisterService. It reads this object's fields live.
	 */
	private PaymentListenerStub paymentListener = new PaymentListenerStub();
	private PaymentClient paymentClient;
	private OnLoginProcessListener loginListener;
	private OnRegisterProcessListener registerListener;
	private BrisatoPaymentService.OnPaymentSeviceListener paymentServiceListener;
	private OnPaymentManagerListener paymentManagerListener;
	private OnOrderListListener orderListListener;
	private OnChargeResultListener chargeResultListener;
	private boolean checked = false;
	/**
	 * Set by the signature check in registerService; a false value stops registration there.
	 */
	private boolean registered = false;
	private ServiceConnection serviceConnection;
	/**
	 * Only stored by setEnable and reported back to the remote side through isEnable.
	 */
	private boolean enabled = false;
	/**
	 * True only after registerListener succeeded in onServiceConnected. Several calls require it
	 * in addition to a non-null paymentService.
	 */
	private boolean serviceReady = false;
	private PackageInstallReceiver installReceiver;
	/**
	 * At most one payment is parked: a later deferral overwrites these three fields, and
	 * resetPendingPayment clears all of them.
	 */
	protected PaymentOrder pendingOrder;
	protected OnPaymentResultListener pendingListener;
	protected boolean pendingBackFlag;
	/**
	 * The no-argument Handler uses the constructing thread's looper, so every listener callback
	 * runs there rather than on binder threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 32 drops the parked payment; 33 sends it again. The order is cleared before
			// resending, so a second 33 finds null and sendPaymentRequest returns 110.
			if (msg.what == 32) {
				BrisatoPaymentServiceImpl.this.resetPendingPayment();
			} else if (msg.what == 33) {
				PaymentOrder order = pendingOrder;
				pendingOrder = null;
				BrisatoPaymentServiceImpl.this.sendPaymentRequest(order, pendingListener,
						pendingBackFlag);
			}
		}
	};
	/**
	 * Hashtables synchronize each call, because binder threads read ordersById while the app
	 * thread writes it. Entries are added for each accepted request.
	 */
	private Map<String, OnPaymentResultListener> listenersByOrderId;
	private Map<String, PaymentOrder> ordersById;
	/**
	 * The ids already delivered once. Code locks on the list itself, since ArrayList has no
	 * locking of its own.
	 */
	private List<String> handledOrderIds;
	private PaymentPluginInstaller installManager = null;

	public BrisatoPaymentServiceImpl() {
		listenersByOrderId = new Hashtable();
		ordersById = new Hashtable();
		handledOrderIds = new ArrayList();
	}

	/**
	 * 发送支付请求
	 * 
	 * @param order
	 *            需要支付的订单信息
	 * @return 0表示请求成功，否则为错误码
	 */
	private int sendPaymentRequest(PaymentOrder order, OnPaymentResultListener listener,
			boolean paymentBack) {
		// 111 is returned unchanged when no service proxy is bound.
		int result = 111;

		// 参数合法性检查
		if ((order == null) || (order.getPaymentPrice() < 0) || (order.getPayMethod() < 0)) {
			// Gives 110 for a null order or a negative price or method; zero values pass.
			return 110;
		}

		// 服务可用性检查
		if (paymentService != null) {

			// 检查客户端信息
			if (paymentClient == null) {
				result = 112;
			} else {
				// 设置订单唯一标示
				order.setOrderId(UUID.randomUUID().toString());
				// 发出支付请求
				try {

					// A fresh random UUID has just replaced any id the caller set, so the caller's
					// order object carries the new id. A RemoteException maps to -1 so that the
					// fallback below still runs.
					result = paymentService.requestPayment2(paymentBack, paymentClient, order);
				} catch (RemoteException e) {
					e.printStackTrace();
					result = -1;
				}
				// requestPayment2未成功时改用requestPayment
				if (result != 1) {
					// Any result other than 1, including 0, retries with requestPayment using the
					// same order and id. A failure there returns 111 and registers nothing.
					try {

						result = paymentService.requestPayment(paymentClient, order, paymentBack);
					} catch (RemoteException e) {
						e.printStackTrace();
						return 111;
					}
				}

				// Both 0 and 1 count as accepted: the listener and order are indexed by id, and
				// the caller sees 0. Other codes pass through and nothing is indexed, so later
				// callbacks for that id reach only paymentManagerListener.
				if ((result == 0) || (result == 1)) {
					listenersByOrderId.put(order.getOrderId(), listener);
					ordersById.put(order.getOrderId(), order);
					result = 0;
				}
			}
		}

		return result;
	}

	/**
	 * 从x509编码证书中取出十六进制公钥modulus
	 * 
	 * @param publicKey
	 *            数据流格式的证书文件
	 * @return 十六进制公钥modulus，null表示异常
	 */
	private static String extractPublicKeyModulus(byte[] publicKey) {
		// Reads the modulus from the text of the public key's toString rather than from a typed
		// key. If that text has no "modulus", the whole string is returned, and a parse failure
		// returns null.
		String result = null;
		if (publicKey != null) {
			try {
				// 转换为CertificateFactory
				CertificateFactory cf = CertificateFactory.getInstance("X.509");

				// 取出公钥
				X509Certificate c = (X509Certificate) cf
						.generateCertificate(new ByteArrayInputStream(publicKey));
				String puk = c.getPublicKey().toString();
				result = puk;
				// Keeps the text after the first "modulus", drops its first character, cuts at the
				// next "public", then removes commas and the surrounding whitespace.
				String[] gets = puk.split("modulus");
				int size = gets.length;
				if (size > 1) {
					// 提取处理后的modulus
					result = gets[1];
					result = result.replace("\\n", "");
					result = result.substring(1);
					result = result.trim();
					result = result.split("public")[0];
					result = result.replace("\\n", "");
					result = result.replace(",", "");
					result = result.trim();

				}
			} catch (CertificateException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private int startPaymentFlow(PaymentOrder order, OnPaymentResultListener listener,
			boolean paymentBack) {
		int result = 0;
		// Passing true shows the install dialog when the plugin is missing. The order is parked
		// and 111 returned; after installation the receiver rebinds, and onServiceConnected sends
		// the parked order.
		if (!checkBrisatoInstall(mContext, true)) {
			// 暂存订单，安装完成并连接服务后再次发起支付
			pendingOrder = order;
			pendingListener = listener;
			pendingBackFlag = paymentBack;
			registerInstallReceiver();
			result = 111;
		} else {
			// promptUpdate receives mHandler, whose messages 32 and 33 later drop or resend the
			// parked order. 116 tells the caller the payment is deferred.
			if (installManager != null && installManager.promptUpdate(mHandler) == true) {
				// 更新模块，暂存订单稍后再次发起支付
				pendingOrder = order;
				pendingListener = listener;
				pendingBackFlag = paymentBack;
				registerInstallReceiver();
				result = 116;
			} else {
				// 支付模块为最新，继续执行当前操作
				resetPendingPayment();
				result = sendPaymentRequest(order, listener, paymentBack);
			}
		}
		return result;
	}

	private String getPackageSignatureHash(String key) {
		String result = null;
		// A missing context gives an empty string. This differs from null, which registerService
		// treats as the package not being installed.
		if (mContext == null) {
			result = "";
		} else {
			PackageInfo packageInfo;
			try {
				// 获取指定包的签名
				packageInfo = mContext.getPackageManager().getPackageInfo(key,
						PackageManager.GET_SIGNATURES);
				// 取出公钥
				String signatureKey = extractPublicKeyModulus(packageInfo.signatures[0]
						.toByteArray());
				signatureKey = SignatureVerifier.hash(signatureKey);
				result = signatureKey;
			} catch (PackageManager.NameNotFoundException e) {
				// A missing package gives null; registerService relies on this to try the second
				// package name.
				e.printStackTrace();
				result = null;
			}
		}

		return result;
	}

	private void resetPendingPayment() {
		pendingListener = null;
		pendingOrder = null;
		pendingBackFlag = false;
		unregisterInstallReceiver();
	}

	/**
	 * Creates the receiver only once. The "package" scheme is needed because package-added
	 * broadcasts carry package: URIs. Uses mContext, which registerService sets.
	 */
	private void registerInstallReceiver() {
		if (installReceiver == null) {
			installReceiver = new PackageInstallReceiver();

			IntentFilter f = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			f.addDataScheme("package");
			mContext.registerReceiver(installReceiver, f);
		}
	}

	private void unregisterInstallReceiver() {
		if (installReceiver != null) {
			mContext.unregisterReceiver(installReceiver);
			installReceiver = null;
		}
	}

	/**
	 * Runs on binder threads. Each callback only posts a Runnable to mHandler; the payment
	 * callbacks first deduplicate by order id.
	 */
	final class PaymentListenerStub extends IBrisatoPaymentListener.Stub {

		@Override
		public final String getPackageName() throws RemoteException {
			return mContext.getPackageName();
		}

		@Override
		public final PaymentClient getPaymentClient() throws RemoteException {
			return paymentClient;
		}

		@Override
		public final boolean isEnable() throws RemoteException {
			return enabled;
		}

		@Override
		public final void onAccountUpdate(final BrisatoAccount account) throws RemoteException {
			if (mHandler != null) {
				mHandler.post(new AccountUpdateRunnable(account));
			}
		}

		@Override
		public final void onChargeStateUpdate(String orderId, int state) throws RemoteException {
			if (mHandler != null) {
				mHandler.post(new ChargeStateRunnable(orderId, state));
			}
		}

		@Override
		public final void onLoginRes(final BrisatoAccount account, final int resultCode)
				throws RemoteException {
			if (mHandler != null) {
				mHandler.post(new LoginResultRunnable(account, resultCode));
			}
		}

		@Override
		public final void onPaymentStateUpdate(String orderId, int resultCode)
				throws RemoteException {
			if (orderId != null) {
				// The first five characters of a TEST-prefixed id are cut, e.g. "TEST-abc" becomes
				// "abc", so the prefixed and plain forms dedupe as one id.
				if (orderId.startsWith("TEST")) {
					orderId = orderId.substring(5);
				}
				// Checking and adding under one lock means two concurrent callbacks for the same
				// id deliver once. checkPaymentState removes an id so that it can be reported
				// again.
				synchronized (handledOrderIds) {
					if (handledOrderIds.contains(orderId)) {
						return;
					}
					handledOrderIds.add(orderId);
				}

				// The stored order is looked up by the stripped id, and the runnable receives that
				// stripped id.
				PaymentOrder order = ordersById.get(orderId);
				if (mHandler != null) {
					mHandler.post(new PaymentStateRunnable(orderId, order, resultCode));
				}
			}
		}

		@Override
		public final void onPaymentStateUpdateNew(final PaymentOrder order, final int resultCode)
				throws RemoteException {
			if (order != null) {
				String orderId = order.getOrderId();
				if (orderId.startsWith("TEST")) {
					orderId = orderId.substring(5);
				}
				synchronized (handledOrderIds) {
					if (handledOrderIds.contains(orderId)) {
						return;
					}
					handledOrderIds.add(orderId);
				}

				if (mHandler != null) {
					if (order != null) {
						// Unlike onPaymentStateUpdate, this passes the unstripped id and the
						// remote order, so PaymentStateRunnable strips the id itself and rewrites
						// it on the order.
						mHandler.post(new PaymentStateRunnable(order.getOrderId(), order,
								resultCode));
					}

				}
			}
		}

		@Override
		public final void onReceiveOrderList(final List<PaymentOrder> orders) throws RemoteException {
			if (mHandler != null) {
				mHandler.post(new OrderListRunnable(orders));
			}
		}

		@Override
		public final void onRegisterRes(final BrisatoAccount account, final int resultCode)
				throws RemoteException {
			if (mHandler != null) {
				mHandler.post(new RegisterResultRunnable(account, resultCode));
			}
		}
	}

	public final class AccountUpdateRunnable implements Runnable {

		private BrisatoAccount account;

		public AccountUpdateRunnable(BrisatoAccount account) {
			this.account = account;
		}

		@Override
		public final void run() {
			// Null accounts are dropped, and the account goes only to the manager listener.
			if ((account != null) && (paymentManagerListener != null)) {
				paymentManagerListener.onAccountUpdate(account);
			}
		}
	}

	public final class ChargeStateRunnable implements Runnable {

		private String orderId;

		private int state;

		public ChargeStateRunnable(String orderId, int state) {
			this.orderId = orderId;
			this.state = state;
		}

		@Override
		public final void run() {
			// Uses the listener stored by the latest checkChargeState, so one listener receives
			// every order's charge state.
			if (chargeResultListener != null) {
				chargeResultListener.onChargeStateUpdate(orderId, state);
			}
		}
	}

	public final class LoginResultRunnable implements Runnable {

		private BrisatoAccount account;

		private int resultCode;

		public LoginResultRunnable(BrisatoAccount account, int resultCode) {
			this.resultCode = resultCode;
			this.account = account;
		}

		@Override
		public final void run() {
			// Both the per-call login listener and the manager listener are told; neither is
			// cleared afterwards.
			if (loginListener != null) {
				loginListener.onLoginRes(account, resultCode);
			}
			if (paymentManagerListener != null) {
				paymentManagerListener.onLoginRes(account, resultCode);
			}
		}
	}

	public final class OrderListRunnable implements Runnable {

		private List<PaymentOrder> orders;

		public OrderListRunnable(List<PaymentOrder> orders) {
			// Copies the list, so the listener always gets a non-null list even when the remote
			// side sent null.
			this.orders = new ArrayList();
			if (orders != null) {
				this.orders.addAll(orders);
			}
		}

		@Override
		public final void run() {
			if (orderListListener != null) {
				orderListListener.onReceiveOrderList(orders);
			}
		}
	}

	class PackageInstallReceiver extends BroadcastReceiver {

		private PackageInstallReceiver() {
			super();
		}

		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (mContext != null) {
				String pkg = intent.getDataString();
				// Reacts only to the two service package names. It rebinds only when the plugin
				// check passes without prompting; the connection then sends any parked order.
				if ((TextUtils.equals(pkg, "package:com.brisato") || (TextUtils.equals(pkg,
						"package:com.brisato.play")))
						&& (mContext != null)
						&& (checkBrisatoInstall(mContext, false))) {
					registerService(mContext);
				}
			}
		}
	}

	public final class PaymentStateRunnable implements Runnable {

		private PaymentOrder order;

		private int resultCode;

		private String orderId;

		public PaymentStateRunnable(String orderId, PaymentOrder order, int resultCode) {
			this.order = order;
			this.resultCode = resultCode;
			this.orderId = orderId;
			// For a TEST-prefixed id, the order's id is rewritten to the stripped form, and that
			// form is used for the listener lookup.
			if ((orderId != null) && (orderId.startsWith("TEST"))) {
				if (this.order != null) {
					this.order.setOrderId(orderId.substring(5));
				}
				this.orderId = this.order.getOrderId();
			}
		}

		@Override
		public final void run() {
			if (orderId == null) {
				return;
			}
			// The per-order listener is found by id, while the manager listener is always told,
			// even about orders this instance did not start.
			if ((listenersByOrderId != null) && (listenersByOrderId.size() > 0)) {
				OnPaymentResultListener listener = listenersByOrderId.get(orderId);
				if (listener != null) {
					listener.onPaymentStateUpdate(orderId, resultCode, order);
				}
			}
			if (paymentManagerListener != null) {
				paymentManagerListener.onPaymentStateUpdateNew(order, resultCode);
			}
		}
	}

	public final class RegisterResultRunnable implements Runnable {

		private BrisatoAccount account;

		private int resultCode;

		public RegisterResultRunnable(BrisatoAccount account, int resultCode) {
			this.resultCode = resultCode;
			this.account = account;
		}

		@Override
		public final void run() {
			// Follows the same pattern as login: the per-call listener and then the manager
			// listener's onRegRes.
			if (registerListener != null) {
				registerListener.onRegisterRes(account, resultCode);
			}
			if (paymentManagerListener != null) {
				paymentManagerListener.onRegRes(account, resultCode);
			}
		}
	}

	final class PaymentServiceConnection implements ServiceConnection {

		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			boolean ready = false;
			// registerListener must succeed before the service counts as ready. On failure,
			// unregisterService tears down the binding and ready stays false.
			paymentService = IBrisatoPaymentService.Stub.asInterface(service);
			try {
				paymentService.registerListener(paymentListener);
				ready = true;
			} catch (RemoteException e) {
				e.printStackTrace();
				unregisterService();
				ready = false;
			}

			serviceReady = ready;
			// The service listener is told the outcome in both cases.
			if (paymentServiceListener != null) {
				paymentServiceListener.onPaymentServiceReady(ready);
			}
			if (serviceReady) {
				// Posted so that the version read and the pending resend run on the handler
				// thread, in that order.
				mHandler.post(new Runnable() {
					@Override
					public final void run() {

						try {
							if (installManager != null) {
								int remoteVersion = paymentService.getClassVersion();
								if (remoteVersion > 0) {
									// Only a positive version overwrites the installer's
									// remoteVersion.
									installManager.remoteVersion = remoteVersion;
								}
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						// The order is cleared before sending so that a later connect does not
						// resend it. pendingListener and the back flag stay set until
						// resetPendingPayment.
						if ((pendingListener != null) && (pendingOrder != null)) {
							PaymentOrder order = pendingOrder;
							pendingOrder = null;
							sendPaymentRequest(order, pendingListener,
									pendingBackFlag);
						}
					}
				});
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// Only the proxy is dropped; serviceReady stays as it was. Because paymentService is
			// now null, the next registerService creates a new connection and binds again.
			paymentService = null;
		}
	}

	/**
	 * 获取当前账号
	 * 
	 * @return 当前账号信息
	 */
	@Override
	public final BrisatoAccount getCurrentAccount() {
		// Needs only a bound proxy, not serviceReady. Returns null on remote failure.
		BrisatoAccount result = null;

		if (paymentService != null) {
			try {
				result = paymentService.getCurrentAccount();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		return result;
	}

	@Override
	public final int[] getSupportMethod() {
		// Returns an empty array, never null, when the service is unavailable or the call fails.
		int[] result = new int[0];
		if ((paymentService != null) && (serviceReady == true)) {
			try {
				result = paymentService.getSupportMethod();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public final boolean isCurrentAccountLogin() {
		boolean result = false;
		if (paymentService != null) {
			try {
				result = paymentService.isCurrentAccountLogin();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public final void checkPaymentState(String orderId, OnPaymentResultListener listener) {
		if (paymentService != null) {
			try {
				// The TEST prefix is stripped for local bookkeeping, but the original id goes to
				// the service. Removing the id from handledOrderIds lets the next state callback
				// through, and the listener replaces any earlier one for that id.
				String id = orderId;
				if (orderId.startsWith("TEST")) {
					id = orderId.substring(5);
				}
				synchronized (handledOrderIds) {
					handledOrderIds.remove(id);
				}

				listenersByOrderId.put(id, listener);
				paymentService.checkPayment(paymentClient, orderId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final boolean startCharge(PaymentOrder order, int timeout, int timeInterval,
			OnPaymentResultListener listener) {
		boolean result = false;
		if ((paymentService != null) && (paymentClient != null) && (getCurrentAccount() != null)
				&& (paymentClient != null) && (getCurrentAccount() != null)) {
			// The caller's order id becomes "charge-" plus a random UUID. The listener is stored
			// before the remote call, so it stays even if requestCharge fails.
			order.setOrderId("charge-" + UUID.randomUUID().toString());
			try {
				listenersByOrderId.put(order.getOrderId(), listener);
				result = paymentService.requestCharge(paymentClient, order, timeout, timeInterval);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	@Override
	public final void checkChargeState(String orderId, OnChargeResultListener listener) {
		if (paymentService != null) {
			try {
				// Replaces the single shared charge listener used for all orders.
				chargeResultListener = listener;
				paymentService.checkChargeState(paymentClient, orderId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final boolean checkBrisatoInstall(Context context, boolean asyncInstall) {
		boolean result = false;
		if (context != null) {
			// A new installer is made per call. With asyncInstall true, a missing plugin shows the
			// install dialog and the method still returns false.
			PaymentPluginInstaller installer = new PaymentPluginInstaller(context);

			if (installer.isPluginInstalled()) {
				result = true;
			} else if (asyncInstall) {
				installer.showInstallDialog();
			}
		}
		return result;
	}

	@Override
	public final void checkUserState() {
		if ((paymentService != null) && (serviceReady)) {
			try {
				paymentService.checkUserState(paymentClient);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final double getPaymentRate(String price, int payMethod) {
		// -1 signals that the service is unavailable or the call failed.
		double result = -1;
		if ((paymentService != null) && (serviceReady)) {
			try {
				result = paymentService.getPayRate(price, payMethod);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public final String getVerifiedEmail() {
		String result = null;
		if ((paymentService != null) && (serviceReady)) {
			try {
				result = paymentService.getVerifiedEmail();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public final boolean isDialogShowing() {
		boolean result = false;
		if ((paymentService != null) && (serviceReady)) {
			try {
				result = paymentService.isDialogShowing();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public final boolean isServiceEnable() {
		// Reports whether the listener registration succeeded, not the enabled flag.
		return serviceReady;
	}

	@Override
	public final boolean registerService(Context context) {
		return registerService(context, null);
	}

	@Override
	public final boolean registerService(Context context,
			BrisatoPaymentService.OnPaymentSeviceListener listener) {
		boolean result = false;

		// A null context returns false and changes no state.
		if (context != null) {
			mContext = context;

			// 校验程序合法性
			String servicePackage = "com.brisato";
			try {
				String signature = getPackageSignatureHash(servicePackage);
				if (signature == null) {
					servicePackage = "com.brisato.play";
					signature = getPackageSignatureHash(servicePackage);
				}
				// Registration continues only when the hash equals one of two fixed values. Any
				// exception counts as a failure.
				if (signature == null) {
					registered = false;
				} else if ((signature != null)
						&& ((signature.equals("922169d4a8d08ca1b6a7d392bbdd6863")) || (signature
								.equals("413e35df915ee8544609b85cab6fb4d8")))) {
					registered = true;
				} else {
					registered = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				registered = false;
			}

			// 签名合法时继续注册
			if (registered) {

				// 设置监听安装事件
				registerInstallReceiver();

				// 创建版本校验器
				installManager = new PaymentPluginInstaller(mContext);
				// Runs on every registration, and installManager is replaced each time.
				installManager.checkUpdate();

				// 创建PaymentClient
				try {

					if (mContext != null) {
						// 找到对应的Key，若没有则抛异常
						String packageName = mContext.getPackageName();
						String key = null;
						// The app must ship a string resource named brisato_payment_key. Without
						// it, PaymentException returns false before binding.
						int keyId = mContext.getResources().getIdentifier("brisato_payment_key",
								"string", packageName);
						if (keyId > 0) {
							key = mContext.getResources().getString(keyId);
						}
						if (key == null) {
							throw new PaymentException(
									"Invalid payment key! please check your resource which must have brisato_payment_key");
						}

						String signature = null;
						try {
							// The calling app's own signature hash goes into the client sent with
							// every request.
							signature = getPackageSignatureHash(packageName);
						} catch (Exception e) {
							e.printStackTrace();
							throw new PaymentException("Get signature failed");
						}

						paymentClient = new PaymentClient();
						paymentClient.setKey(key);
						paymentClient.setPackageName(packageName);
						paymentClient.setSignature(signature);
					}
				} catch (PaymentException e) {
					e.printStackTrace();
					return result;
				}
				// The listener is stored only after the client was built.
				paymentServiceListener = listener;
				// Binds only when no proxy exists; with one bound, returns true without rebinding.
				// A true bind result only means the request was accepted, and readiness arrives
				// later in onServiceConnected.
				if (paymentService == null) {
					if (serviceConnection != null) {
						unregisterService();
					}
					serviceConnection = new PaymentServiceConnection();
					Intent intent = new Intent(BrisatoPayment.SERVICE_NAME);
					intent.setPackage(servicePackage);
					if (mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
						result = true;
					}
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public final void requestOrderList(OnOrderListListener listener) {
		if (paymentService != null) {
			try {
				// Replaces the single shared order-list listener.
				this.orderListListener = listener;
				paymentService.requestOrderList(paymentClient);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void sendMessage(String action, int arg1, int arg2) {
		if ((paymentService != null) && (serviceReady)) {
			try {
				paymentService.sendMessage(action, arg1, arg2);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void setEnable(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public final void setPaymentManagerListener(OnPaymentManagerListener listener) {
		paymentManagerListener = listener;
	}

	@Override
	public final void setPaymentOrderState(String orderId, int arg1, int arg2) {
		if ((paymentService != null) && (serviceReady)) {

			try {
				paymentService.setOrderState(orderId, arg1, arg2);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void setPaymentServiceListener(BrisatoPaymentService.OnPaymentSeviceListener listener) {
		paymentServiceListener = listener;
	}

	@Override
	public final void startLogin(OnLoginProcessListener listener) {
		if (paymentService != null) {
			loginListener = listener;
			try {
				// true here versus false in switchUser is the only difference between the two
				// remote calls.
				paymentService.startLogin(paymentClient, true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void startLoginBack(String userNameOrEmail, String password,
			OnLoginProcessListener listener) {
		if (paymentService != null) {
			try {
				this.loginListener = listener;
				paymentService.startLoginBack(paymentClient, userNameOrEmail, password);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final int startPaymentProcess(PaymentOrder order, OnPaymentResultListener listener) {
		// false selects the plain flow; startPaymentProcessBack passes true for the same flow.
		return startPaymentFlow(order, listener, false);
	}

	@Override
	public final int startPaymentProcessBack(PaymentOrder order, OnPaymentResultListener listener) {
		return startPaymentFlow(order, listener, true);
	}

	@Override
	public final void startRegister(OnRegisterProcessListener listener) {
		if (paymentService != null) {
			registerListener = listener;
			try {
				paymentService.startRegister(paymentClient);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void startRegisterBack(String userName, String password,
			OnRegisterProcessListener listener) {
		if (paymentService != null) {
			registerListener = listener;
			try {
				paymentService.startRegisterBack(paymentClient, userName, password);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void startVerifyEmail() {
		if ((paymentService != null) && (serviceReady)) {
			try {
				paymentService.startVerifyEmail();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void switchUser() {
		if ((paymentService != null) && (serviceReady)) {
			try {
				// Leaves loginListener unchanged, so results go to the last login listener and to
				// the manager listener.
				paymentService.startLogin(paymentClient, false);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void unregisterService() {
		// Does nothing unless both a connection and a live proxy exist, so after
		// onServiceDisconnected it does not unbind.
		if ((serviceConnection != null) && (paymentService != null)) {
			// 关闭安装事件的监听
			unregisterInstallReceiver();

			try {
				paymentService.unregisterListener(paymentListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			if (installManager != null) {
				installManager.updater.stop();
			}

			// serviceConnection is cleared, but paymentService and serviceReady keep their values.
			// ordersById and handledOrderIds are emptied, while listenersByOrderId keeps its
			// entries.
			mContext.unbindService(serviceConnection);
			serviceConnection = null;
			ordersById.clear();
			handledOrderIds.clear();
		}
	}
}
