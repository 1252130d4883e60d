/*
 * Test helper that wires a BrisatoPaymentServiceImpl to a BrisatoAppPaymentService without calling
 * registerService. It fills the service's private context, client and connection fields by
 * reflection, builds the service's own PaymentServiceConnection and hands it the app's binder,
 * then runs the main looper so posted work completes. get and set read and write private fields by
 * name for the tests.
 */
package com.brisato.payment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.brisato.BrisatoAppPaymentService;

import java.lang.reflect.Field;

/**
 * Test helper: connects the Brisato app's stand-in to a payment service behind the signature
 * check, through the service's own PaymentServiceConnection, as registerService would once the
 * check passed.
 */
public final class BrisatoAppConnection {
    private BrisatoAppConnection() {
    }

    /** With remote, every call crosses IBrisatoPaymentService's Proxy and Stub, as from another process. */
    public static BrisatoAppPaymentService connect(BrisatoPaymentService service, Context context, boolean remote)
            throws Exception {
        BrisatoPaymentServiceImpl impl = (BrisatoPaymentServiceImpl) service;
        PaymentClient client = new PaymentClient();
        client.setKey("issued-key");
        client.setPackageName(context.getPackageName());
        set(impl, "mContext", context);
        set(impl, "paymentClient", client);
        // The connection is an inner class bound to impl, so its callbacks act on this service's
        // fields.
        ServiceConnection connection = impl.new PaymentServiceConnection();
        set(impl, "serviceConnection", connection);
        BrisatoAppPaymentService app = new BrisatoAppPaymentService();
        // When remote is true, a plain Binder wrapper has no local interface, so asInterface
        // returns a Proxy and every call is parceled and passed through app.transact into the
        // Stub.
        connection.onServiceConnected(null, !remote ? app : new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return app.transact(code, data, reply, flags);
            }
        });
        // Connection callbacks post work to the main looper, and idling runs it before the app is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /** A field of the target's class or of a superclass. */
    public static Object get(Object target, String name) throws Exception {
        // The search walks up through superclasses. It rethrows NoSuchFieldException only once a
        // class with no superclass also lacks the field.
        for (Class<?> type = target.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    static void set(Object target, String name, Object value) throws Exception {
        // Unlike get, this looks only at the object's own class, so the field must be declared
        // there.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
