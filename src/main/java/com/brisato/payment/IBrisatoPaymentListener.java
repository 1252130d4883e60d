/*
 * Defines a listener that is called across processes through a Binder. Stub receives each
 * transaction, checks the interface token, reads the arguments in a fixed order and calls the
 * matching abstract method. Proxy does the reverse: it writes the token and arguments into a
 * Parcel and sends them over the remote binder. Codes 1 to 6 and 10 deliver account, order or
 * status updates, while codes 7 to 9 read the listener's package name, client and enabled flag
 * back. Both sides must agree on every code number and on the order of the fields.
 */
package com.brisato.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface IBrisatoPaymentListener extends IInterface {

	void onAccountUpdate(BrisatoAccount account)
			throws RemoteException;

	void onChargeStateUpdate(String tradeId, int code)
			throws RemoteException;

	void onLoginRes(BrisatoAccount account, int code)
			throws RemoteException;

	void onPaymentStateUpdate(String tradeId, int code)
			throws RemoteException;
	
	void onPaymentStateUpdateNew(PaymentOrder order, int code)
			throws RemoteException;

	void onReceiveOrderList(List<PaymentOrder> orders)
			throws RemoteException;

	void onRegisterRes(BrisatoAccount account, int code)
			throws RemoteException;

	public abstract static class Stub extends Binder implements
			IBrisatoPaymentListener {
		/**
		 * Code 10 is the only code with a named constant, and both the Proxy call and case 10 in
		 * onTransact rely on this value.
		 */
		static final int TRANSACTION_onPaymentStateUpdateNew = 10;

		public Stub() {
			// Registers this object under the descriptor, so queryLocalInterface in asInterface
			// returns it directly to callers in the same process.
			this.attachInterface(this, "com.brisato.payment.IBrisatoPaymentListener");
		}

		/**
		 * A null binder yields null. A binder that exposes a local object of this type is returned
		 * as it is, with no marshalling. Any other binder is wrapped in a Proxy that sends
		 * transactions.
		 */
		public static IBrisatoPaymentListener asInterface(IBinder binder) {
			IBrisatoPaymentListener listener;
			if (binder == null) {
				listener = null;
			} else {
				IInterface localInterface = binder
						.queryLocalInterface("com.brisato.payment.IBrisatoPaymentListener");
				listener = localInterface != null && localInterface instanceof IBrisatoPaymentListener ? ((IBrisatoPaymentListener) localInterface)
						: new Proxy(binder);
			}

			return listener;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Stays true for every code this switch knows; only the default branch lets Binder
			// decide the result.
			boolean handled = true;
			String descriptor = "com.brisato.payment.IBrisatoPaymentListener";
			PaymentClient paymentClient;
			boolean enable;
			PaymentOrder order = null;
			BrisatoAccount account = null;
			switch (code) {
			case 1:
				// Rejects data whose interface token does not match; after it, each read must
				// mirror the order of the writes in the Proxy method for this code.
				data.enforceInterface(descriptor);
				this.onPaymentStateUpdate(data.readString(), data.readInt());
				reply.writeNoException();
				break;
			case 2:
				data.enforceInterface(descriptor);
				// A leading int flags whether an account follows: nonzero means its fields come
				// next, zero passes null. The code is read afterwards, so flag 0 then code 3 calls
				// onLoginRes(null, 3).
				if (data.readInt() != 0) {
					account = BrisatoAccount.CREATOR.createFromParcel(data);
				}

				this.onLoginRes(account, data.readInt());
				reply.writeNoException();
				break;
			case 3:
				data.enforceInterface(descriptor);
				if (data.readInt() != 0) {
					account = BrisatoAccount.CREATOR.createFromParcel(data);
				}

				this.onRegisterRes(account, data.readInt());
				reply.writeNoException();
				break;
			case 4:
				data.enforceInterface(descriptor);
				// Reads back the count and each order that Proxy.onReceiveOrderList wrote with
				// writeTypedList.
				this.onReceiveOrderList(data
						.createTypedArrayList(PaymentOrder.CREATOR));
				reply.writeNoException();
				break;
			case 5:
				data.enforceInterface(descriptor);
				if (data.readInt() != 0) {
					account = BrisatoAccount.CREATOR.createFromParcel(data);
				}

				this.onAccountUpdate(account);
				reply.writeNoException();
				break;
			case 6:
				data.enforceInterface(descriptor);
				this.onChargeStateUpdate(data.readString(), data.readInt());
				reply.writeNoException();
				break;
			case 7:
				data.enforceInterface(descriptor);
				// Cases 7 to 9 are queries: the result is written after writeNoException, because
				// the Proxy calls readException before it reads the value.
				String packageName = this.getPackageName();
				reply.writeNoException();
				reply.writeString(packageName);
				break;
			case 8:
				data.enforceInterface(descriptor);
				paymentClient = this.getPaymentClient();
				reply.writeNoException();
				// Uses the same presence flag in the reply: 1 followed by the client's fields, or
				// 0 for null.
				if (null != paymentClient) {
					reply.writeInt(1);
					paymentClient.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0); 
				}
				break;
			case 9:
				data.enforceInterface(descriptor);
				enable = this.isEnable();
				reply.writeNoException();
				// The boolean is sent as 1 or 0; Proxy.isEnable treats any nonzero value as true.
				reply.writeInt(enable ? 1 : 0);
				break;
			case 10:
				data.enforceInterface(descriptor);
				if (data.readInt() != 0) {
					order = PaymentOrder.CREATOR.createFromParcel(data);
				}
				this.onPaymentStateUpdateNew(order, data.readInt()); 
				reply.writeNoException();
				break;
			// A descriptor query is answered without checking a token.
			case INTERFACE_TRANSACTION:
				reply.writeString(descriptor);
				break;

			default:
				// Unknown codes are passed to Binder.onTransact, and its result is returned.
				handled = super.onTransact(code, data, reply, flags);
				break;
			}

			return handled;
		}

		/**
		 * Used when the listener lives behind a remote binder; each method sends one transaction
		 * code and writes its arguments in the order that the matching onTransact case reads them.
		 */
		static final class Proxy implements IBrisatoPaymentListener { 

			private IBinder binder;

			Proxy(IBinder remote) {
				super();
				this.binder = remote;
			}

			@Override
			public final IBinder asBinder() {
				return this.binder;
			}

			@Override
			public final String getPackageName() throws RemoteException {
				// Each call takes a fresh request and reply Parcel and recycles both in finally,
				// so they are released even when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.brisato.payment.IBrisatoPaymentListener");
					// With flags 0 the call blocks until the remote onTransact has run and filled
					// the reply.
					this.binder.transact(7, data, reply, 0);
					// Rethrows any exception that the remote side wrote into the reply, so it must
					// come before the result is read.
					reply.readException();
					return reply.readString();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final PaymentClient getPaymentClient()
					throws RemoteException {
				// Stays null when the reply flag is 0, which is what case 8 writes for a missing
				// client.
				PaymentClient result = null;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.brisato.payment.IBrisatoPaymentListener");
					this.binder.transact(8, data, reply, 0);
					reply.readException();
					if (reply.readInt() != 0) {
						result = PaymentClient.CREATOR.createFromParcel(reply);
					}
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public final boolean isEnable() throws RemoteException {
				boolean result = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.brisato.payment.IBrisatoPaymentListener");
					this.binder.transact(9, data, reply, 0);
					reply.readException();
					if (reply.readInt() != 0) {
						result = true;
					}
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public final void onAccountUpdate(BrisatoAccount account)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.brisato.payment.IBrisatoPaymentListener");
					// Writes the presence flag that case 5 expects; a null account sends only the
					// 0.
					if (account != null) {
						data.writeInt(1);
						account.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					this.binder.transact(5, data, reply, 0);
					reply.readException();
				}
				finally {
					reply.recycle(); 
					data.recycle();
				}
			}

			@Override
			public final void onChargeStateUpdate(String tradeId, int code)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.brisato.payment.IBrisatoPaymentListener");
					data.writeString(tradeId);
					data.writeInt(code);
					this.binder.transact(6, data, reply, 0);
					reply.readException();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void onLoginRes(BrisatoAccount account, int code)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.brisato.payment.IBrisatoPaymentListener");
					if (account != null) {
						data.writeInt(1);
						account.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					// Code goes after the optional account, which matches case 2: flag, then
					// account, then code.
					data.writeInt(code);
					this.binder.transact(2, data, reply, 0);
					reply.readException();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void onPaymentStateUpdate(String tradeId, int code)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.brisato.payment.IBrisatoPaymentListener");
					data.writeString(tradeId);
					data.writeInt(code);
					this.binder.transact(1, data, reply, 0);
					reply.readException();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public final void onPaymentStateUpdateNew(PaymentOrder order, int code)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.brisato.payment.IBrisatoPaymentListener");
					if (order != null) {
						data.writeInt(1);
						order.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					} 
					data.writeInt(code);
					// Uses the named constant rather than a literal, so it matches case 10 in
					// onTransact.
					this.binder.transact(
							//onPaymentStateUpdateNew
							Stub.TRANSACTION_onPaymentStateUpdateNew, data, reply, 0);
					reply.readException();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void onReceiveOrderList(List<PaymentOrder> orders)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.brisato.payment.IBrisatoPaymentListener");
					// Writes the list size followed by each order, which case 4 reads back with
					// createTypedArrayList.
					data.writeTypedList(orders);
					this.binder.transact(4, data, reply, 0);
					reply.readException();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void onRegisterRes(BrisatoAccount account, int code)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.brisato.payment.IBrisatoPaymentListener");
					if (account != null) {
						data.writeInt(1);
						account.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					data.writeInt(code);
					// Code 3 is the register case in onTransact, which reads the flag, then the
					// account, then the code.
					this.binder.transact(3, data, reply, 0);
					reply.readException();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	/**
	 * These getters are not notifications: the Proxy implements them with codes 7, 8 and 9 and
	 * reads a value back from the reply.
	 */
	String getPackageName() throws RemoteException;
	
	PaymentClient getPaymentClient() throws RemoteException;

	boolean isEnable() throws RemoteException;
}
