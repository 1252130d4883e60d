/*
 * Runs the whole start sequence with no assertions, so it fails only when something throws; its
 * value is the printed log. The package and the gamepad are registered before setup so that create
 * and resume already see both. Two messages are queued back to back and handled together by one
 * looper idle, after the key press.
 */
package com.valnetor.lightofglory.brisato;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.valnetor.lightofglory.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's start: the host, with the Brisato app's stand-in installed and a gamepad connected,
 * launches LightOfGloryBrisato through create and resume; the engine reports the screen height, a
 * gamepad key is pressed and a purchase begun; then pause and destroy. The log goes to stdout.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // Sends every log line, the engine's included, to standard output as it is written.
        ShadowLog.stream = System.out;
        PackageInfo brisato = new PackageInfo();
        brisato.packageName = "com.brisato";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(brisato);
        InputManager input = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
        shadowOf(input).addInputDevice(InputDeviceBuilder.newBuilder().setId(1).setSources(InputDevice.SOURCE_GAMEPAD).build());

        ActivityController<LightOfGloryBrisato> game = Robolectric.buildActivity(LightOfGloryBrisato.class).setup();
        Utils.sendMessage("screen_height;720");
        shadowOf(Looper.getMainLooper()).idle();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(0, 0, action, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 1, 0, 0, InputDevice.SOURCE_GAMEPAD);
            game.get().dispatchKeyEvent(key);
        }
        Utils.sendMessage("key_guide_showed");
        Utils.sendMessage("pay_to_diamond;6");
        shadowOf(Looper.getMainLooper()).idle();
        // Stepping through pause and stop before destroy follows the host's real order, so the
        // game's teardown runs as it would on a device.
        game.pause().stop().destroy();
    }
}
