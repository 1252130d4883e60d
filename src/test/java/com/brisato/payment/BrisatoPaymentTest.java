/*
 * Robolectric tests that drive the payment SDK through the calls a game makes, with a
 * BrisatoAppPaymentService on the other end, called either directly or across
 * IBrisatoPaymentService's Proxy and Stub. Every callback is recorded as a short string in events,
 * so each test checks both which callbacks fired and in what order. installBrisato registers a
 * Brisato package with the shadow package manager. connected builds a fresh service, sets the
 * manager listener and connects it through BrisatoAppConnection. Main-looper work runs only when
 * idle is called, so checks on events come after an idle.
 */
package com.brisato.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;

import com.brisato.BrisatoAppPaymentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The payment SDK's jobs, through the calls a game makes, with the Brisato app's stand-in behind the signature check. */
@RunWith(RobolectricTestRunner.class)
public class BrisatoPaymentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BrisatoAppPaymentService app;
    /** Every callback, as text, in the order it came. */
    private final List<String> events = new ArrayList<>();
    /**
     * Records the state and the product id, such as "pay 101 1002", so tests can tell orders apart
     * by product.
     */
    private final OnPaymentResultListener payments = (id, state, order) -> events.add("pay " + state + " " + order.getProductId());
    /**
     * Each manager callback is recorded with a distinct word and its code, which keeps its entries
     * apart from those of the per-call listeners.
     */
    private final IBrisatoPaymentInternalService.OnPaymentManagerListener manager =
            new IBrisatoPaymentInternalService.OnPaymentManagerListener() {
        public void onAccountUpdate(BrisatoAccount account) {
            events.add("account " + account.getUsername());
        }

        public void onChargePaymentStateUpdate(String tradeId, int code) {
            events.add("charge " + code);
        }

        public void onLoginRes(BrisatoAccount account, int code) {
            events.add("login " + code);
        }

        public void onPaymentStateUpdate(String tradeId, int code) {
            events.add("trade " + code);
        }

        public void onPaymentStateUpdateNew(PaymentOrder order, int code) {
            events.add("order " + code);
        }

        public void onRegRes(BrisatoAccount account, int code) {
            events.add("register " + code);
        }

        public void onVerifyEmailRes(int code) {
            events.add("email " + code);
        }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 2000 times at 10 ms (about 20 seconds), running the main looper each round, then
     * asserts, so a condition that never holds fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void installBrisato() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.brisato";
        info.versionCode = 70;
        // A package carrying this signature is refused by registerService (see
        // registerServiceRefusesAnAppWithAnUnknownSignature), which is why the tests connect
        // through BrisatoAppConnection.
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        shadowOf(context.getPackageManager()).installPackage(info);
        // Resource lookups for the Brisato package resolve to this test app's resources.
        ShadowPackageManager.resources.put("com.brisato", context.getResources());
    }

    private static PaymentOrder order(String productId, double price) {
        PaymentOrder order = new PaymentOrder();
        order.setProductId(productId);
        order.setProductName("product " + productId);
        order.setPaymentPrice(price);
        // Pay method 1024 is the one method the app reports in getSupportMethod.
        order.setPayMethod(1024);
        return order;
    }

    /** A service past the signature check, its stand-in reached in this process or across Proxy and Stub. */
    private BrisatoPaymentServiceImpl connected(boolean remote) throws Exception {
        // getPaymentService returns a new service on each call, so every connected service starts
        // with its own state.
        BrisatoPaymentServiceImpl service = (BrisatoPaymentServiceImpl) BrisatoPayment.getPaymentService();
        service.setPaymentManagerListener(manager);
        installBrisato();
        app = BrisatoAppConnection.connect(service, context, remote);
        return service;
    }

    @Test
    public void getPaymentServiceGivesANewServiceOfTheSdkVersion() {
        assertNotSame(BrisatoPayment.getPaymentService(), BrisatoPayment.getPaymentService());
        assertEquals(0, BrisatoPayment.getVersion());
    }

    @Test
    public void registerServiceRefusesAnAppWithAnUnknownSignature() {
        BrisatoPaymentService service = BrisatoPayment.getPaymentService();
        assertFalse(service.registerService(context));
        installBrisato();
        assertFalse(service.registerService(context, ready -> events.add("ready " + ready)));
        assertFalse(service.isServiceEnable());
        assertTrue(events.isEmpty());
        // hash is checked against a fixed 32-character lowercase digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignatureVerifier.hash("abc"));
    }

    @Test
    public void connectingRegistersReportsTakesTheVersionAndSendsThePendingOrder() throws Exception {
        BrisatoPaymentServiceImpl service = new BrisatoPaymentServiceImpl();
        service.registerService(context);
        // Before any connection the result is 111. The order is kept, because after connecting it
        // is sent and answered with 101.
        assertEquals(111, service.startPaymentProcess(order("1002", 20), payments));
        service.setPaymentServiceListener(ready -> events.add("ready " + ready));
        PaymentPluginInstaller installer = new PaymentPluginInstaller(context);
        // The updater reports to the installer's handler, which takes the version read during the
        // connection.
        installer.updater = new SignatureVerifier(context, installer.handler);
        BrisatoAppConnection.set(service, "installManager", installer);
        installBrisato();
        app = BrisatoAppConnection.connect(service, context, false);
        // Connecting reports ready first and then sends the pending order.
        assertEquals(Arrays.asList("ready true", "pay 101 1002"), events);
        assertEquals(BrisatoAppPaymentService.CLASS_VERSION, installer.remoteVersion);
        ServiceConnection connection = (ServiceConnection) BrisatoAppConnection.get(service, "serviceConnection");
        // A second connection reports ready again, but the pending order was already sent and is
        // not sent again.
        connection.onServiceDisconnected(null);
        connection.onServiceConnected(null, app);
        idle();
        assertEquals(Arrays.asList("ready true", "pay 101 1002", "ready true"), events);

        // After unregisterService, a payment check from the app reaches no listener, so events
        // stays at three.
        service.unregisterService();
        app.checkPayment(null, app.getOrders().get(0).getOrderId());
        idle();
        assertEquals(3, events.size());
    }

    @Test
    public void startPaymentProcessReturnsTheCodeOfEachCase() throws Exception {
        BrisatoPaymentServiceImpl service = new BrisatoPaymentServiceImpl();
        service.registerService(context);
        assertEquals(111, service.startPaymentProcess(order("1002", 20), payments));
        // The 111 case also opens the install dialog.
        assertEquals("Zentra Payment", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        installBrisato();
        // A null order and a negative price both give 110.
        assertEquals(110, service.startPaymentProcess(null, payments));
        assertEquals(110, service.startPaymentProcess(order("1002", -1), payments));
        assertEquals(111, service.startPaymentProcess(order("1002", 20), payments));

        service = connected(false);
        // With the client field cleared, the connected service answers 112.
        BrisatoAppConnection.set(service, "paymentClient", null);
        assertEquals(112, service.startPaymentProcess(order("1002", 20), payments));
        service = connected(false);
        PaymentPluginInstaller installer = new PaymentPluginInstaller(context);
        // An installed version of 71 below the last checked 80 gives 116. The update prompt shows,
        // and nothing reaches the app.
        installer.installedVersion = 71;
        installer.lastCheckedVersion = 80;
        BrisatoAppConnection.set(service, "installManager", installer);
        assertEquals(116, service.startPaymentProcess(order("1002", 20), payments));
        assertEquals("Zentra Payment Update", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(app.getOrders().isEmpty());
        // Declining the update and reconnecting sends the held order, so the app then has one
        // order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ((ServiceConnection) BrisatoAppConnection.get(service, "serviceConnection")).onServiceConnected(null, app);
        idle();
        assertEquals(1, app.getOrders().size());

        // A last checked version of 70 is not above the installed 71, so no prompt appears and the
        // back variant sends at once with 0.
        installer.lastCheckedVersion = 70;
        assertEquals(0, service.startPaymentProcessBack(order("1002", 20), payments));
        assertEquals(2, app.getOrders().size());
    }

    @Test
    public void resultsReachTheOrdersListenerOnceAcrossProxyAndStub() throws Exception {
        BrisatoPaymentServiceImpl service = connected(true);
        // Across Proxy and Stub, each answer reaches the per-call listener and then the manager
        // once: 101 while unpaid, and 100 after setAnswerPaid.
        assertEquals(0, service.startPaymentProcess(order("1004", 40), payments));
        app.setAnswerPaid(true);
        assertEquals(0, service.startPaymentProcess(order("1006", 60), payments));
        idle();
        assertEquals(Arrays.asList("pay 101 1004", "order 101", "pay 100 1006", "order 100"), events);

        String paidId = app.getOrders().get(1).getOrderId();
        // Later checks from the app for orders that already have results add no events.
        app.checkPayment(null, paidId);
        app.checkPayment(null, "TEST-" + paidId);
        idle();
        assertEquals(4, events.size());

        List<String> checked = new ArrayList<>();
        // The id given to the listener is paidId in both cases: 101 for the "TEST-" query and 100
        // for the plain one.
        service.checkPaymentState("TEST-" + paidId, (id, state, order) -> checked.add(id + " " + state));
        idle();
        service.checkPaymentState(paidId, (id, state, order) -> checked.add(id + " " + state));
        idle();
        assertEquals(Arrays.asList(paidId + " 101", paidId + " 100"), checked);

        service.requestOrderList(orders -> events.add("orders " + orders.size()));
        idle();
        assertEquals("orders 2", events.get(events.size() - 1));
    }

    @Test
    public void accountsRegisterLogInSwitchAndVerifyTheirEmail() throws Exception {
        BrisatoPaymentServiceImpl service = connected(true);
        OnRegisterProcessListener registered = (account, code) -> events.add("registered " + code);
        OnLoginProcessListener loggedIn = (account, code) -> events.add("logged in " + code);
        // Registering the same name twice gives 10 and then 11. A wrong password gives 1, an
        // unknown user 2 and a correct login 0. Each result reaches the given listener and then
        // the manager.
        service.startRegisterBack("ann@example.com", "pw", registered);
        service.startRegisterBack("ann@example.com", "pw", registered);
        service.startLoginBack("ann@example.com", "bad", loggedIn);
        service.startLoginBack("bob", "pw", loggedIn);
        service.startLoginBack("ann@example.com", "pw", loggedIn);
        idle();
        assertEquals(Arrays.asList("registered 10", "register 10", "registered 11", "register 11", "logged in 1", "login 1",
                "logged in 2", "login 2", "logged in 0", "login 0"), events);
        assertTrue(service.isCurrentAccountLogin());
        assertEquals("ann@example.com", service.getCurrentAccount().getUsername());

        events.clear();
        // No email is verified before startVerifyEmail.
        assertNull(service.getVerifiedEmail());
        service.startVerifyEmail();
        service.checkUserState();
        service.startLogin(loggedIn);
        service.switchUser();
        service.startRegister(registered);
        idle();
        // startVerifyEmail and checkUserState each give an account update, and startLogin answers
        // 0. The later calls answer 1024 to the login and register listeners, and the account then
        // reads as logged out.
        assertEquals(Arrays.asList("account ann@example.com", "account ann@example.com", "logged in 0", "login 0",
                "logged in 1024", "login 1024", "registered 1024", "register 1024"), events);
        assertFalse(service.isCurrentAccountLogin());
    }

    @Test
    public void chargesNeedAnAccountAndAnswerTheirState() throws Exception {
        BrisatoPaymentServiceImpl service = connected(true);
        // Without a logged-in account, the charge is refused.
        assertFalse(service.startCharge(order("2001", 5), 30, 5, payments));
        // Null listeners are accepted, and the account is still created and logged in.
        service.startRegisterBack("ann", "pw", null);
        service.startLoginBack("ann", "pw", null);
        PaymentOrder charge = order("2001", 5);
        assertTrue(service.startCharge(charge, 30, 5, payments));
        // The app writes a "charge-" id into the same order object that was passed in.
        assertTrue(charge.getOrderId().startsWith("charge-"));
        service.checkChargeState(charge.getOrderId(), (id, state) -> events.add(id + " " + state));
        idle();
        assertEquals(charge.getOrderId() + " 101", events.get(events.size() - 1));
    }

    @Test
    public void settingsAndQueriesReachTheBrisatoAppOnceConnected() throws Exception {
        BrisatoPaymentServiceImpl service = new BrisatoPaymentServiceImpl();
        // Before connecting, queries give empty or default answers: no methods, a rate of -1 and a
        // disabled service.
        assertEquals(0, service.getSupportMethod().length);
        assertEquals(-1, service.getPaymentRate("6", 1024), 0);
        assertFalse(service.isServiceEnable());

        service = connected(true);
        assertArrayEquals(new int[] {1024}, service.getSupportMethod());
        // A rate is given only for method 1024, and an unknown method 7 gives -1.
        assertEquals(1, service.getPaymentRate("6", 1024), 0);
        assertEquals(-1, service.getPaymentRate("6", 7), 0);
        assertFalse(service.isDialogShowing());
        assertTrue(service.isServiceEnable());
        service.sendMessage("shown", 1, 2);
        service.setPaymentOrderState("order-1", 3, 4);
        // The app records a message as "action;arg1;arg2".
        assertEquals(Arrays.asList("shown;1;2"), app.getMessages());
        assertEquals(Integer.valueOf(4), app.getOrderState("order-1"));

        service.setEnable(true);
        // The service's listener binder is read by reflection and queried through a listener
        // Proxy, the way the app reaches it.
        IBrisatoPaymentListener listener = new IBrisatoPaymentListener.Stub.Proxy((IBinder) BrisatoAppConnection.get(service, "paymentListener"));
        assertTrue(listener.isEnable());
        assertEquals(context.getPackageName(), listener.getPackageName());
        assertEquals("issued-key", listener.getPaymentClient().getKey());
    }

    @Test
    public void theListenerBinderCarriesEachCallbackAcrossProxyAndStub() throws Exception {
        BrisatoPaymentServiceImpl service = connected(false);
        // The charge and order-list listeners are registered first so those callbacks have a
        // target. Their setup events are then cleared.
        service.checkChargeState("c-1", (id, state) -> events.add("charged " + id + " " + state));
        service.requestOrderList(orders -> events.add("orders " + orders.size()));
        idle();
        events.clear();
        IBrisatoPaymentListener listener = new IBrisatoPaymentListener.Stub.Proxy((IBinder) BrisatoAppConnection.get(service, "paymentListener"));
        BrisatoAccount account = new BrisatoAccount();
        account.setUsername("ann");
        PaymentOrder paid = order("1002", 20);
        paid.setOrderId("TEST-o-1");
        listener.onPaymentStateUpdateNew(paid, 100);
        listener.onLoginRes(account, 0);
        listener.onRegisterRes(null, 12);
        listener.onAccountUpdate(account);
        listener.onChargeStateUpdate("c-1", 100);
        listener.onReceiveOrderList(Arrays.asList(order("1008", 80)));
        // A plain state update for an id the service doesn't know still reaches the manager as
        // "order 100".
        listener.onPaymentStateUpdate("unknown", 100);
        idle();
        assertEquals(Arrays.asList("order 100", "login 0", "register 12", "account ann", "charged c-1 100",
                "orders 1", "order 100"), events);
    }

    @Test
    public void ordersAccountsAndClientsKeepTheirFieldsThroughAParcel() {
        // One parcel holds an order, an account and a client in sequence, and after rewinding they
        // are read back in the same order.
        Parcel parcel = Parcel.obtain();
        PaymentOrder order = order("1010", 100);
        order.setOrderId("o-1");
        order.setPayRes(100);
        order.writeToParcel(parcel, 0);
        BrisatoAccount account = new BrisatoAccount();
        account.setUsername("ann");
        account.setLogin(true);
        account.setCoins(2.5);
        account.writeToParcel(parcel, 0);
        PaymentClient client = new PaymentClient();
        client.setKey("key");
        client.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        PaymentOrder read = PaymentOrder.CREATOR.createFromParcel(parcel);
        assertTrue(order.isConsistant(read));
        assertEquals("product 1010", read.getProductName());
        assertEquals(100, read.getPayRes());
        BrisatoAccount readAccount = BrisatoAccount.CREATOR.createFromParcel(parcel);
        assertEquals(account.toString(), readAccount.toString());
        assertEquals("key", PaymentClient.CREATOR.createFromParcel(parcel).getKey());
        read.setOrderId("o-2");
        // Changing only the order id breaks consistency, while the unchanged fields still match.
        assertFalse(order.isConsistant(read));
        parcel.recycle();
    }

    @Test
    public void theInstallDialogSpeaksTheLocaleLanguage() {
        new PaymentPluginInstaller(context).showInstallDialog();
        assertEquals("Zentra Payment", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Switching the qualifiers to zh-rCN makes a new installer show the Chinese title.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        new PaymentPluginInstaller(RuntimeEnvironment.getApplication()).showInstallDialog();
        assertEquals("Zentra支付插件", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private static void install(Context context) {
        new PaymentPluginInstaller(context).showInstallDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void installOpensTheBundledPluginOrShowsTheFailure() throws Exception {
        install(context);
        // The bundled plugin is written out as driver.apk and opened with ACTION_VIEW and the APK
        // MIME type.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue(intent.getData().getPath().endsWith("/driver.apk"));

        // A context backed by the system assets has no bundled plugin, so installing ends in the
        // failure toast.
        install(new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Get plugin failed"));
    }

    @Test
    public void theBrisatoAppGivesChannelAndVersionAndUpdatesAreCheckedTwiceADayAtMost() throws Exception {
        installBrisato();
        assertEquals("test-channel", PaymentPluginInstaller.getChannelCode(context));
        assertEquals(80, PaymentPluginInstaller.getRemoteVersionCode(context));
        assertEquals(70, PaymentPluginInstaller.getInstalledVersionCode(context));

        PaymentPluginInstaller installer = new PaymentPluginInstaller(context);
        // The first check stores 80. A stored 75 inside the check window is not rechecked and
        // stays 75 even after waiting. Moving the last check time back just over 12 hours allows
        // another check, which stores 80 again.
        installer.checkUpdate();
        await(() -> installer.lastCheckedVersion == 80);
        installer.prefs.edit().putInt("lastCheckedVersion", 75).commit();
        installer.checkUpdate();
        await(() -> installer.lastCheckedVersion == 75);
        Thread.sleep(200);
        assertEquals(75, installer.prefs.getInt("lastCheckedVersion", -1));
        installer.prefs.edit().putLong("checkUpdateTime", System.currentTimeMillis() - 43200001L).commit();
        installer.checkUpdate();
        await(() -> installer.lastCheckedVersion == 80);
    }

    @Test
    public void backDuringTheUpdateDownloadDropsThePendingPayment() throws Exception {
        BrisatoPaymentServiceImpl service = connected(false);
        PaymentPluginInstaller installer = new PaymentPluginInstaller(context);
        installer.updater = new SignatureVerifier(context, installer.handler);
        installer.installedVersion = 70;
        installer.lastCheckedVersion = 80;
        BrisatoAppConnection.set(service, "installManager", installer);
        // An installed version of 70 below the last checked 80 gives 116 and the update prompt.
        assertEquals(116, service.startPaymentProcess(order("1002", 20), payments));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting starts the download and shows the progress dialog.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // Back on the progress dialog drops the pending order, and a toast still appears
        // afterwards.
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(service.pendingOrder);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
    }
}
