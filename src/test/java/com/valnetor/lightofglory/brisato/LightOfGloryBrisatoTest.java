/*
 * Runs LightOfGloryBrisato through Robolectric's activity lifecycle and checks what each test
 * makes it send to the engine, read back as log lines under the tag "cocos2dcpp". A test first
 * picks whether a package named com.brisato is installed, then launches. Engine messages go
 * through Utils.sendMessage, and the main looper is drained before checking. Key presses are sent
 * as down/up pairs, and stick moves as single motion events. Private fields of the game and its
 * view are reached by name through BrisatoAppConnection.get, so renaming one of those fields fails
 * these tests at run time rather than at compile time.
 */
package com.valnetor.lightofglory.brisato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.input.InputManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brisato.BrisatoAppPaymentService;
import com.brisato.lib.controller.ControllerService;
import com.brisato.payment.BrisatoAppConnection;
import com.brisato.payment.BrisatoPaymentService;
import com.brisato.payment.PaymentOrder;
import com.valnetor.lightofglory.Const;
import com.valnetor.lightofglory.Utils;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game's jobs, through the activity as the host starts it; the engine's calls read from its stand-in's log. */
@RunWith(RobolectricTestRunner.class)
public class LightOfGloryBrisatoTest {

    /**
     * Registers com.brisato with the shadow package manager so that a lookup by package name finds
     * it. Tests call this before launch, or between lifecycle steps to check that the change is
     * picked up on the next resume.
     */
    private static void installBrisato() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.brisato";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Installing happens before setup(), which runs create, start and resume, so the package is
     * already visible in onCreate.
     */
    private static ActivityController<LightOfGloryBrisato> launch(boolean brisatoInstalled) {
        if (brisatoInstalled) {
            installBrisato();
        }
        return Robolectric.buildActivity(LightOfGloryBrisato.class).setup();
    }

    /** What reached the engine, in order, since the last call. */
    private static List<String> engine() {
        // The log is cleared after it is copied, so a second call with nothing sent in between
        // returns an empty list; tests assert size 0 this way to show that nothing reached the
        // engine.
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp")) {
            lines.add(item.msg);
        }
        ShadowLog.clear();
        return lines;
    }

    /**
     * Idling the main looper runs any work the message queued there before the test goes on to
     * assert.
     */
    private static void message(String text) {
        Utils.sendMessage(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both events are always dispatched, because the up result is computed before it is combined
     * with the down result. The return is true only when the game consumed both events.
     */
    private static boolean key(LightOfGloryBrisato game, int source, int keyCode) {
        boolean down = game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 1, 0, 0, source));
        return game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, 0, 1, 0, 0, source)) && down;
    }

    /**
     * Builds a one-pointer ACTION_MOVE from SOURCE_JOYSTICK with x in AXIS_Z and y in AXIS_RZ, the
     * axes the game reads as the right stick. Negative y means pushed up. The helper fails the
     * test if the game does not consume the event.
     */
    private static void rightStick(LightOfGloryBrisato game, float x, float y) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_Z, x);
        coords.setAxisValue(MotionEvent.AXIS_RZ, y);
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 1, 0, InputDevice.SOURCE_JOYSTICK, 0);
        assertTrue(game.onGenericMotionEvent(event));
    }

    /**
     * Reads the game's private mControllerService field by name, cast to ControllerService.
     */
    private static ControllerService controller(LightOfGloryBrisato game) throws Exception {
        return (ControllerService) BrisatoAppConnection.get(game, "mControllerService");
    }

    @Test
    public void startSetsUpTheControllerTheViewAndTheServices() throws Exception {
        LightOfGloryBrisato game = launch(true).get();
        assertTrue(controller(game).isServiceEnable());
        assertTrue(controller(game).getCursorService().isCursorShow());
        View view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof Cocos2dxGLSurfaceView);
        Object chooser = BrisatoAppConnection.get(view, "mEGLConfigChooser");
        List<Object> sizes = new ArrayList<>();
        for (String size : new String[] {"mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize"}) {
            sizes.add(BrisatoAppConnection.get(chooser, size));
        }
        assertEquals(Arrays.asList(5, 6, 5, 0, 16, 8), sizes);
        assertTrue(BrisatoAppConnection.get(game, "mPaymentService") != null);
    }

    @Test
    public void resumeAndPauseKeepTheScreenOnAndEnableTheController() throws Exception {
        // Launched without com.brisato, so the controller starts disabled even though the screen
        // is kept on.
        ActivityController<LightOfGloryBrisato> activity = launch(false);
        LightOfGloryBrisato game = activity.get();
        int flags = game.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse(controller(game).isServiceEnable());

        // The package is installed while the activity is running, so only the next resume can see
        // it. Pausing clears keep-screen-on, and a key sent while paused is not consumed.
        installBrisato();
        activity.pause();
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertFalse(key(game, InputDevice.SOURCE_GAMEPAD, KeyEvent.KEYCODE_BUTTON_A));
        activity.resume();
        assertTrue(controller(game).isServiceEnable());
        assertTrue(key(game, InputDevice.SOURCE_GAMEPAD, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(Arrays.asList("useProp"), engine());

        // The first pause/resume after the cursor was hidden shows it again and sends
        // showKeyGuide. The next cycle finds it already shown and sends nothing.
        controller(game).getCursorService().hideCursor();
        activity.pause().resume();
        assertEquals(Arrays.asList("showKeyGuide"), engine());
        assertTrue(controller(game).getCursorService().isCursorShow());
        activity.pause().resume();
        assertEquals(0, engine().size());
    }

    @Test
    public void screenHeightSetsTheHeightAndReadiesTheGuideWithAGamepad() {
        // With no gamepad attached, a screen height message reaches the engine as nothing at all.
        LightOfGloryBrisato game = launch(true).get();
        message("screen_height;720");
        assertEquals(721, game.getScreenHeight());
        assertEquals(0, engine().size());

        // A second activity is launched after the gamepad is added. Its start sends showKeyGuide,
        // and a later screen height message sends readyToShowKeyGuide.
        InputManager input = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
        shadowOf(input).addInputDevice(InputDeviceBuilder.newBuilder().setId(1).setSources(InputDevice.SOURCE_GAMEPAD).build());
        launch(true);
        assertEquals(Arrays.asList("showKeyGuide"), engine());
        message("screen_height;1080");
        assertEquals(Arrays.asList("readyToShowKeyGuide"), engine());
    }

    @Test
    public void arrowMessagesShowAndHideTheCursorOnlyWithAGamepad() throws Exception {
        // The first hide_arrow comes before any gamepad key, and the cursor stays shown. After one
        // gamepad press, hide_arrow and show_arrow do change it.
        LightOfGloryBrisato game = launch(true).get();
        message("hide_arrow");
        assertTrue(controller(game).getCursorService().isCursorShow());

        key(game, InputDevice.SOURCE_GAMEPAD, KeyEvent.KEYCODE_BUTTON_A);
        message("hide_arrow");
        assertFalse(controller(game).getCursorService().isCursorShow());
        message("show_arrow");
        assertTrue(controller(game).getCursorService().isCursorShow());
    }

    @Test
    public void keyGuideShowedLetsTheNextKeyRemoveTheGuide() {
        // After key_guide_showed, the first A press sends removeKeyGuide instead of its usual
        // useProp. The second press is back to useProp.
        LightOfGloryBrisato game = launch(true).get();
        message("key_guide_showed");
        key(game, InputDevice.SOURCE_GAMEPAD, KeyEvent.KEYCODE_BUTTON_A);
        key(game, InputDevice.SOURCE_GAMEPAD, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(Arrays.asList("removeKeyGuide", "useProp"), engine());
    }

    @Test
    public void payToDiamondLogsTheRefusedStart() {
        // Without com.brisato the purchase fails to start. The expected log text is built from
        // PaymentOrder.descriptionRes(111), so the test follows any change in that description.
        launch(false);
        message("pay_to_diamond;2");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("").get(0);
        assertEquals("Start payment failed, error code: 111 error desc: " + PaymentOrder.descriptionRes(111), item.msg);
    }

    @Test
    public void aPaidAnswerFromTheBrisatoAppReachesTheEngine() throws Exception {
        LightOfGloryBrisato game = launch(true).get();
        // Connects the service returned by connect to the game's payment service, so the game's
        // orders land in that object and its answers come back to the game.
        BrisatoAppPaymentService app = BrisatoAppConnection.connect(
                (BrisatoPaymentService) BrisatoAppConnection.get(game, "mPaymentService"), game, false);
        // The answer is unpaid by default, so nothing reaches the engine. The stored order shows
        // the mapping for pay_to_diamond;4: product id "1004", price 40, pay method 1024.
        message("pay_to_diamond;4");
        assertEquals(0, engine().size());
        PaymentOrder order = app.getOrders().get(0);
        assertEquals("1004", order.getProductId());
        assertEquals("购买42钻石", order.getProductName());
        assertEquals(40, order.getPaymentPrice(), 0);
        assertEquals(1024, order.getPayMethod());

        // Once answers are paid, pay_to_diamond;10 ends in "paySuccess 10", with the same number
        // the message carried.
        app.setAnswerPaid(true);
        message("pay_to_diamond;10");
        assertEquals(Arrays.asList("paySuccess 10"), engine());

        // A paid update for the order id "another", which the game never issued, sends nothing to
        // the engine.
        PaymentOrder other = new PaymentOrder();
        other.setProductId("1004");
        other.setPayRes(100);
        game.onPaymentStateUpdate("another", 100, other);
        assertEquals(0, engine().size());
    }

    @Test
    public void gamepadKeysReachTheEngine() throws Exception {
        // Seven keys give eight engine lines. DPAD_UP (19) sends only "touchKeyCode 19", while B
        // (97) sends both "touchKeyCode 97" on down and "touchKeyUp 97" on up. R1, A, DPAD_LEFT,
        // L1 and SELECT each map to one named action, in the listed order.
        LightOfGloryBrisato game = launch(true).get();
        int[] keys = {KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_A,
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_SELECT};
        for (int keyCode : keys) {
            assertTrue(key(game, InputDevice.SOURCE_GAMEPAD, keyCode));
        }
        assertEquals(Arrays.asList("touchKeyCode 19", "touchKeyCode 97", "touchKeyUp 97", "selectProp", "useProp",
                "touchPlane", "resetColor", "clickBack"), engine());

        // START leaves the cursor as arrow mode set it: still shown before hide_arrow, still
        // hidden after it.
        key(game, InputDevice.SOURCE_GAMEPAD, KeyEvent.KEYCODE_BUTTON_START);
        assertTrue(controller(game).getCursorService().isCursorShow());
        message("hide_arrow");
        key(game, InputDevice.SOURCE_GAMEPAD, KeyEvent.KEYCODE_BUTTON_START);
        assertFalse(controller(game).getCursorService().isCursorShow());

        // The same A key from a keyboard source is not consumed and sends nothing.
        assertFalse(key(game, InputDevice.SOURCE_KEYBOARD, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(0, engine().size());
    }

    @Test
    public void theRightStickSelectsAColourOutsideArrowMode() {
        // While the cursor is shown, a stick push is consumed but selects nothing.
        LightOfGloryBrisato game = launch(true).get();
        rightStick(game, 0, -1);
        assertEquals(0, engine().size());

        message("hide_arrow");
        // After hide_arrow: up (0,-1) selects 1, down 2, left 3, right 4. The diagonal (0.5,0.5)
        // selects 0, the code it gets when it matches none of the four directions.
        float[][] pushes = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}, {0.5f, 0.5f}};
        for (float[] push : pushes) {
            rightStick(game, push[0], push[1]);
        }
        assertEquals(Arrays.asList("selectLearningColor 1", "selectLearningColor 2", "selectLearningColor 3",
                "selectLearningColor 4", "selectLearningColor 0"), engine());
    }

    @Test
    public void destroyUnregistersTheControllerAndThePaymentService() throws Exception {
        // The game's payment service is connected first, so the game's listener is registered on
        // that service object before the lifecycle ends.
        ActivityController<LightOfGloryBrisato> activity = launch(true);
        LightOfGloryBrisato game = activity.get();
        BrisatoPaymentService payment = (BrisatoPaymentService) BrisatoAppConnection.get(game, "mPaymentService");
        BrisatoAppPaymentService app = BrisatoAppConnection.connect(payment, game, false);
        List<Object> answers = new ArrayList<>();
        // The one answer expected is the reply to this request. After destroy, the app's broadcast
        // to its remaining listeners must add nothing here, so the count stays 1.
        payment.requestOrderList(answers::add);
        activity.pause().stop().destroy();
        assertFalse(controller(game).isServiceEnable());
        app.requestOrderList(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
    }

    @Test
    public void constReadsTheInstalledGame() {
        // Const reads the installed package after launch; these are the values Robolectric's test
        // package reports.
        launch(false);
        assertEquals(1, Const.getVersionCode());
        assertEquals("1.0", Const.getVersionName());
        assertEquals(9, Const.getLoginType());
    }

    @Test
    public void networkIsAvailableOnlyWhenConnected() {
        LightOfGloryBrisato game = launch(false).get();
        assertTrue(Utils.isNetworkAvailable(game));
        ConnectivityManager connectivity = (ConnectivityManager) game.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Utils.isNetworkAvailable(game));
    }
}
