/*
 * Defines the Binder calls a game process makes into the Brisato app's payment service, and both
 * sides of their transport. Stub.asInterface picks the path. Inside one process it returns the
 * service object and calls it directly. Across processes it returns a Proxy, which writes the
 * interface token and the arguments into a Parcel and sends it with a numbered transaction code.
 * On the receiving side Stub.onTransact checks the token, reads the values back in the same order,
 * calls the matching method and writes an exception header followed by any result. The transaction
 * numbers and the order of values in each parcel are the only contract between the two sides.
 */
package com.brisato.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.function.Function;

/**
 * Binder contract of the Brisato app's payment service. Stub and Proxy must agree on every
 * transaction code and on the order of values in each parcel, as in IBrisatoPaymentListener.
 */
public interface IBrisatoPaymentService extends IInterface {

	/**
	 * The Proxy sends client, then order, then paymentBack as an int (1 or 0), and gets an int
	 * result code back.
	 */
	int requestPayment(PaymentClient client, PaymentOrder order, boolean paymentBack)
			throws RemoteException;

	/**
	 * Takes the same values as requestPayment, but paymentBack comes first in the parcel, so the
	 * two calls are not interchangeable on the wire.
	 */
	int requestPayment2(boolean paymentBack, PaymentClient client, PaymentOrder order)
			throws RemoteException;

	/**
	 * The listener travels as a strong binder. A null listener is sent as a null binder and
	 * reaches the Stub side as null.
	 */
	void registerListener(IBrisatoPaymentListener listener) throws RemoteException;

	void unregisterListener(IBrisatoPaymentListener listener) throws RemoteException;

	int getClassVersion() throws RemoteException;

	BrisatoAccount getCurrentAccount() throws RemoteException;

	int[] getSupportMethod() throws RemoteException;

	boolean isCurrentAccountLogin() throws RemoteException;

	void checkPayment(PaymentClient client, String orderId) throws RemoteException;

	/**
	 * The boolean result comes back as an int, where non-zero means true.
	 */
	boolean requestCharge(PaymentClient client, PaymentOrder order, int timeout, int timeInterval)
			throws RemoteException;

	void checkChargeState(PaymentClient client, String orderId) throws RemoteException;

	void checkUserState(PaymentClient client) throws RemoteException;

	/**
	 * The result comes back as a double, written after the exception header.
	 */
	double getPayRate(String price, int payMethod) throws RemoteException;

	String getVerifiedEmail() throws RemoteException;

	boolean isDialogShowing() throws RemoteException;

	void requestOrderList(PaymentClient client) throws RemoteException;

	void sendMessage(String action, int arg1, int arg2) throws RemoteException;

	void setOrderState(String orderId, int channel, int state) throws RemoteException;

	void startLogin(PaymentClient client, boolean keepAccount) throws RemoteException;

	void startLoginBack(PaymentClient client, String userName, String password)
			throws RemoteException;

	void startRegister(PaymentClient client) throws RemoteException;

	void startRegisterBack(PaymentClient client, String userName, String password)
			throws RemoteException;

	void startVerifyEmail() throws RemoteException;

	/**
	 * Receiving side, implemented by the Brisato app. onTransact unpacks each incoming call into
	 * one of the methods.
	 */
	public abstract static class Stub extends Binder implements IBrisatoPaymentService {
		/**
		 * Every Proxy call writes this token first, and onTransact's enforceInterface checks it.
		 * It is also the answer to INTERFACE_TRANSACTION.
		 */
		static final String DESCRIPTOR = "com.brisato.payment.IBrisatoPaymentService";
		/**
		 * The codes run from 1 to 23 without gaps, and onTransact uses the first and last of them
		 * as its range check. A new code must fit inside that range, or the bound must be moved
		 * with it.
		 */
		static final int TRANSACTION_requestPayment = 1;
		static final int TRANSACTION_requestPayment2 = 2;
		static final int TRANSACTION_registerListener = 3;
		static final int TRANSACTION_unregisterListener = 4;
		static final int TRANSACTION_getClassVersion = 5;
		static final int TRANSACTION_getCurrentAccount = 6;
		static final int TRANSACTION_getSupportMethod = 7;
		static final int TRANSACTION_isCurrentAccountLogin = 8;
		static final int TRANSACTION_checkPayment = 9;
		static final int TRANSACTION_requestCharge = 10;
		static final int TRANSACTION_checkChargeState = 11;
		static final int TRANSACTION_checkUserState = 12;
		static final int TRANSACTION_getPayRate = 13;
		static final int TRANSACTION_getVerifiedEmail = 14;
		static final int TRANSACTION_isDialogShowing = 15;
		static final int TRANSACTION_requestOrderList = 16;
		static final int TRANSACTION_sendMessage = 17;
		static final int TRANSACTION_setOrderState = 18;
		static final int TRANSACTION_startLogin = 19;
		static final int TRANSACTION_startLoginBack = 20;
		static final int TRANSACTION_startRegister = 21;
		static final int TRANSACTION_startRegisterBack = 22;
		static final int TRANSACTION_startVerifyEmail = 23;

		public Stub() {
			// Attaching this object under DESCRIPTOR lets queryLocalInterface in the same process
			// return it, so asInterface skips the Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null rather than a Proxy, so callers must check the result before
		 * use.
		 */
		public static IBrisatoPaymentService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			// In the same process the object is called directly, otherwise through a Proxy.
			return localInterface instanceof IBrisatoPaymentService ? (IBrisatoPaymentService) localInterface
					: new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/** A nullable parcelable arrives as an int flag, non-zero when present, then the object. */
		static <T> T readNullable(Parcel data, Parcelable.Creator<T> creator) {
			return data.readInt() != 0 ? creator.createFromParcel(data) : null;
		}

		/**
		 * This mirrors readNullable. For example, a null client writes only the int 0, and the
		 * reader then skips createFromParcel and yields null.
		 */
		static void writeNullable(Parcel data, Parcelable value, int flags) {
			if (value != null) {
				data.writeInt(1);
				value.writeToParcel(data, flags);
			} else {
				data.writeInt(0);
			}
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Answering with the descriptor lets a caller learn which interface this binder serves
			// without running any method.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside 1..23 are handed to Binder's own handling rather than to the switch
			// below.
			if (code < TRANSACTION_requestPayment || code > TRANSACTION_startVerifyEmail) {
				return super.onTransact(code, data, reply, flags);
			}
			// If the token doesn't match DESCRIPTOR, this throws a SecurityException before any
			// argument is read.
			data.enforceInterface(DESCRIPTOR);
			// Each case reads the arguments in the Proxy's write order. writeNoException comes
			// before a result, because the Proxy reads the exception header first.
			switch (code) {
			case TRANSACTION_requestPayment: {
				PaymentClient client = readNullable(data, PaymentClient.CREATOR);
				PaymentOrder order = readNullable(data, PaymentOrder.CREATOR);
				// paymentBack is the third value in the parcel, so it is read after the client and
				// the order, as an int where non-zero means true.
				int result = this.requestPayment(client, order, data.readInt() != 0);
				reply.writeNoException();
				reply.writeInt(result);
				break;
			}
			case TRANSACTION_requestPayment2: {
				// The flag is read first here because requestPayment2's Proxy writes it before the
				// client and the order.
				boolean paymentBack = data.readInt() != 0;
				PaymentClient client = readNullable(data, PaymentClient.CREATOR);
				int result = this.requestPayment2(paymentBack, client,
						readNullable(data, PaymentOrder.CREATOR));
				reply.writeNoException();
				reply.writeInt(result);
				break;
			}
			case TRANSACTION_registerListener:
				// asInterface wraps the incoming binder as a listener (directly in-process, or
				// through a Proxy), and gives null for a null binder.
				this.registerListener(IBrisatoPaymentListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			case TRANSACTION_unregisterListener:
				this.unregisterListener(IBrisatoPaymentListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			case TRANSACTION_getClassVersion: {
				int result = this.getClassVersion();
				reply.writeNoException();
				reply.writeInt(result);
				break;
			}
			case TRANSACTION_getCurrentAccount: {
				BrisatoAccount result = this.getCurrentAccount();
				reply.writeNoException();
				// PARCELABLE_WRITE_RETURN_VALUE tells the account it is being written as a method
				// result.
				writeNullable(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				break;
			}
			case TRANSACTION_getSupportMethod: {
				int[] result = this.getSupportMethod();
				reply.writeNoException();
				// writeIntArray writes the length and then the elements. A null array is written
				// as length -1, which createIntArray on the Proxy side turns back into null.
				reply.writeIntArray(result);
				break;
			}
			case TRANSACTION_isCurrentAccountLogin: {
				boolean result = this.isCurrentAccountLogin();
				reply.writeNoException();
				// Booleans cross the binder as 1 or 0.
				reply.writeInt(result ? 1 : 0);
				break;
			}
			case TRANSACTION_checkPayment: {
				PaymentClient client = readNullable(data, PaymentClient.CREATOR);
				this.checkPayment(client, data.readString());
				reply.writeNoException();
				break;
			}
			case TRANSACTION_requestCharge: {
				PaymentClient client = readNullable(data, PaymentClient.CREATOR);
				PaymentOrder order = readNullable(data, PaymentOrder.CREATOR);
				// timeout is held in a local so it is read before timeInterval, matching the
				// Proxy's write order of client, order, timeout, timeInterval.
				int timeout = data.readInt();
				boolean result = this.requestCharge(client, order, timeout, data.readInt());
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				break;
			}
			case TRANSACTION_checkChargeState: {
				PaymentClient client = readNullable(data, PaymentClient.CREATOR);
				this.checkChargeState(client, data.readString());
				reply.writeNoException();
				break;
			}
			case TRANSACTION_checkUserState:
				this.checkUserState(readNullable(data, PaymentClient.CREATOR));
				reply.writeNoException();
				break;
			case TRANSACTION_getPayRate: {
				String price = data.readString();
				double result = this.getPayRate(price, data.readInt());
				reply.writeNoException();
				reply.writeDouble(result);
				break;
			}
			case TRANSACTION_getVerifiedEmail: {
				String result = this.getVerifiedEmail();
				reply.writeNoException();
				reply.writeString(result);
				break;
			}
			case TRANSACTION_isDialogShowing: {
				boolean result = this.isDialogShowing();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				break;
			}
			case TRANSACTION_requestOrderList:
				this.requestOrderList(readNullable(data, PaymentClient.CREATOR));
				reply.writeNoException();
				break;
			case TRANSACTION_sendMessage:
			// Both calls carry a string followed by two ints, so one read sequence serves them and
			// the code picks the target method.
			case TRANSACTION_setOrderState: {
				String text = data.readString();
				int arg1 = data.readInt();
				int arg2 = data.readInt();
				if (code == TRANSACTION_sendMessage) {
					this.sendMessage(text, arg1, arg2);
				} else {
					this.setOrderState(text, arg1, arg2);
				}
				reply.writeNoException();
				break;
			}
			case TRANSACTION_startLogin: {
				PaymentClient client = readNullable(data, PaymentClient.CREATOR);
				this.startLogin(client, data.readInt() != 0);
				reply.writeNoException();
				break;
			}
			case TRANSACTION_startLoginBack:
			// Login and register both carry client, user name and password in that order, so they
			// share one reader.
			case TRANSACTION_startRegisterBack: {
				PaymentClient client = readNullable(data, PaymentClient.CREATOR);
				String userName = data.readString();
				String password = data.readString();
				if (code == TRANSACTION_startLoginBack) {
					this.startLoginBack(client, userName, password);
				} else {
					this.startRegisterBack(client, userName, password);
				}
				reply.writeNoException();
				break;
			}
			case TRANSACTION_startRegister:
				this.startRegister(readNullable(data, PaymentClient.CREATOR));
				reply.writeNoException();
				break;
			case TRANSACTION_startVerifyEmail:
				this.startVerifyEmail();
				reply.writeNoException();
				break;
			}
			// Every code in range reaches here, so the transaction is reported as handled once the
			// reply is complete.
			return true;
		}

		/**
		 * Sending side, used for binders in another process. Each call blocks, because flag 0
		 * makes transact synchronous.
		 */
		static final class Proxy implements IBrisatoPaymentService {

			/**
			 * The remote binder that every call is sent through, and that asBinder hands back.
			 */
			private IBinder binder;

			Proxy(IBinder remote) {
				super();
				this.binder = remote;
			}

			@Override
			public final IBinder asBinder() {
				return this.binder;
			}

			/**
			 * The interface token must come first in every request, because the Stub's
			 * enforceInterface reads it before any argument.
			 */
			private static Parcel obtainData() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			/**
			 * Sends the call and recycles data. Returns the reply past its exception header; the
			 * caller reads the result and recycles it.
			 */
			private Parcel call(int code, Parcel data) throws RemoteException {
				// On success the caller owns the returned reply and must recycle it. On failure it
				// is recycled here before the exception is rethrown.
				Parcel reply = Parcel.obtain();
				try {
					this.binder.transact(code, data, reply, 0);
					// readException consumes the header the Stub wrote with writeNoException. If
					// the remote method threw, its exception is rethrown here instead, so the
					// caller reads a result only after a clean header.
					reply.readException();
					return reply;
				} catch (RemoteException | RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					// The request parcel is always recycled, so callers must not use data after
					// passing it in.
					data.recycle();
				}
			}

			/** Sends the call, reads its result with the reader and recycles the reply. */
			private <T> T callFor(int code, Parcel data, Function<Parcel, T> reader)
					throws RemoteException {
				// The reply is recycled in finally, even if the reader throws, and the value the
				// reader built is returned.
				Parcel reply = call(code, data);
				try {
					return reader.apply(reply);
				} finally {
					reply.recycle();
				}
			}

			private int callForInt(int code, Parcel data) throws RemoteException {
				return callFor(code, data, Parcel::readInt);
			}

			/**
			 * Most calls start with the client, so this gives a parcel that holds the token and
			 * then the client (or the int 0 when the client is null).
			 */
			private static Parcel clientData(PaymentClient client) {
				Parcel data = obtainData();
				writeNullable(data, client, 0);
				return data;
			}

			@Override
			public final int requestPayment(PaymentClient client, PaymentOrder order,
					boolean paymentBack) throws RemoteException {
				// The write order here (client, order, flag) must match the
				// TRANSACTION_requestPayment case in onTransact.
				Parcel data = clientData(client);
				writeNullable(data, order, 0);
				data.writeInt(paymentBack ? 1 : 0);
				return callForInt(TRANSACTION_requestPayment, data);
			}

			@Override
			public final int requestPayment2(boolean paymentBack, PaymentClient client,
					PaymentOrder order) throws RemoteException {
				Parcel data = obtainData();
				data.writeInt(paymentBack ? 1 : 0);
				writeNullable(data, client, 0);
				writeNullable(data, order, 0);
				return callForInt(TRANSACTION_requestPayment2, data);
			}

			@Override
			public final void registerListener(IBrisatoPaymentListener listener)
					throws RemoteException {
				Parcel data = obtainData();
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				// Void calls still read the exception header inside call, then recycle the reply
				// because there is nothing more to read.
				call(TRANSACTION_registerListener, data).recycle();
			}

			@Override
			public final void unregisterListener(IBrisatoPaymentListener listener)
					throws RemoteException {
				Parcel data = obtainData();
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				call(TRANSACTION_unregisterListener, data).recycle();
			}

			@Override
			public final int getClassVersion() throws RemoteException {
				return callForInt(TRANSACTION_getClassVersion, obtainData());
			}

			@Override
			public final BrisatoAccount getCurrentAccount() throws RemoteException {
				return callFor(TRANSACTION_getCurrentAccount, obtainData(),
						reply -> readNullable(reply, BrisatoAccount.CREATOR));
			}

			@Override
			public final int[] getSupportMethod() throws RemoteException {
				// createIntArray returns null when the Stub wrote a null array, so callers may
				// receive null.
				return callFor(TRANSACTION_getSupportMethod, obtainData(), Parcel::createIntArray);
			}

			@Override
			public final boolean isCurrentAccountLogin() throws RemoteException {
				// A non-zero int from the Stub becomes true.
				return callForInt(TRANSACTION_isCurrentAccountLogin, obtainData()) != 0;
			}

			@Override
			public final void checkPayment(PaymentClient client, String orderId)
					throws RemoteException {
				Parcel data = clientData(client);
				data.writeString(orderId);
				call(TRANSACTION_checkPayment, data).recycle();
			}

			@Override
			public final boolean requestCharge(PaymentClient client, PaymentOrder order,
					int timeout, int timeInterval) throws RemoteException {
				Parcel data = clientData(client);
				writeNullable(data, order, 0);
				data.writeInt(timeout);
				data.writeInt(timeInterval);
				// The two ints follow the order in the same sequence the Stub reads them: timeout
				// first, then timeInterval.
				return callForInt(TRANSACTION_requestCharge, data) != 0;
			}

			@Override
			public final void checkChargeState(PaymentClient client, String orderId)
					throws RemoteException {
				Parcel data = clientData(client);
				data.writeString(orderId);
				call(TRANSACTION_checkChargeState, data).recycle();
			}

			@Override
			public final void checkUserState(PaymentClient client) throws RemoteException {
				call(TRANSACTION_checkUserState, clientData(client)).recycle();
			}

			@Override
			public final double getPayRate(String price, int payMethod) throws RemoteException {
				Parcel data = obtainData();
				data.writeString(price);
				data.writeInt(payMethod);
				return callFor(TRANSACTION_getPayRate, data, Parcel::readDouble);
			}

			@Override
			public final String getVerifiedEmail() throws RemoteException {
				return callFor(TRANSACTION_getVerifiedEmail, obtainData(), Parcel::readString);
			}

			@Override
			public final boolean isDialogShowing() throws RemoteException {
				return callForInt(TRANSACTION_isDialogShowing, obtainData()) != 0;
			}

			@Override
			public final void requestOrderList(PaymentClient client) throws RemoteException {
				call(TRANSACTION_requestOrderList, clientData(client)).recycle();
			}

			/**
			 * Writes a string followed by two ints, the layout the Stub's shared
			 * sendMessage/setOrderState case reads.
			 */
			private void sendTextAndArgs(int code, String text, int arg1, int arg2)
					throws RemoteException {
				Parcel data = obtainData();
				data.writeString(text);
				data.writeInt(arg1);
				data.writeInt(arg2);
				call(code, data).recycle();
			}

			@Override
			public final void sendMessage(String action, int arg1, int arg2)
					throws RemoteException {
				sendTextAndArgs(TRANSACTION_sendMessage, action, arg1, arg2);
			}

			@Override
			public final void setOrderState(String orderId, int channel, int state)
					throws RemoteException {
				sendTextAndArgs(TRANSACTION_setOrderState, orderId, channel, state);
			}

			@Override
			public final void startLogin(PaymentClient client, boolean keepAccount)
					throws RemoteException {
				Parcel data = clientData(client);
				data.writeInt(keepAccount ? 1 : 0);
				call(TRANSACTION_startLogin, data).recycle();
			}

			/**
			 * Writes client, user name and password, the layout the Stub's shared
			 * startLoginBack/startRegisterBack case reads.
			 */
			private void sendCredentials(int code, PaymentClient client, String userName,
					String password) throws RemoteException {
				Parcel data = clientData(client);
				data.writeString(userName);
				data.writeString(password);
				call(code, data).recycle();
			}

			@Override
			public final void startLoginBack(PaymentClient client, String userName,
					String password) throws RemoteException {
				sendCredentials(TRANSACTION_startLoginBack, client, userName, password);
			}

			@Override
			public final void startRegister(PaymentClient client) throws RemoteException {
				call(TRANSACTION_startRegister, clientData(client)).recycle();
			}

			@Override
			public final void startRegisterBack(PaymentClient client, String userName,
					String password) throws RemoteException {
				sendCredentials(TRANSACTION_startRegisterBack, client, userName, password);
			}

			@Override
			public final void startVerifyEmail() throws RemoteException {
				call(TRANSACTION_startVerifyEmail, obtainData()).recycle();
			}
		}
	}
}
