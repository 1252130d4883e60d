/*
 * Stand-in for the Brisato gamepad SDK (com.brisato.lib.controller), which talks to a gamepad
 * through the Brisato app and is not rebuilt here. The controller service: while it is registered
 * and enabled it takes the events of a gamepad or joystick and hands keys and sticks to the listeners
 * as player 1. It counts a gamepad as connected when the system lists an input device with a
 * gamepad or joystick source, as a paired pad is known before its first key, or from the first
 * event it takes. Settings that only tune a real pad are kept, not acted on.
 */
package com.brisato.lib.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class ControllerService {
    private static final int PLAYER = 1;

    private final StickSimService stickSimService = new StickSimService();
    private final ContinuesKeyService continuesKeyService = new ContinuesKeyService();
    private final CombKeyService combKeyService = new CombKeyService();
    private final CursorService cursorService = new CursorService();
    private OnControllerSeviceListener serviceListener;
    private OnKeyListener keyListener;
    private OnStickListener stickListener;
    private OnSimpleStickListener simpleStickListener;
    private OnStateListener stateListener;
    private boolean registered;
    private boolean enabled;
    private boolean deviceConnected;
    private boolean hostController;
    private boolean autoKeyUp;
    private int autoKeyUpInterval;
    private boolean autoKeyUpRepeat;
    private int[] autoKeyUpKeys;
    private Handler handler;

    public interface OnControllerSeviceListener {
        void onControllerServiceReady(boolean register);
    }

    /** Whether the Brisato app (com.brisato or com.brisato.play) is installed. */
    public boolean checkBrisatoInstall(Context context, boolean install) {
        return isInstalled(context, "com.brisato") || isInstalled(context, "com.brisato.play");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setControllerServiceListener(OnControllerSeviceListener listener) {
        serviceListener = listener;
    }

    public void register(Context context) throws ControllerServiceException {
        if (!checkBrisatoInstall(context, false)) {
            throw new ControllerServiceException("The Brisato app is not installed");
        }
        registered = true;
        if (serviceListener != null) {
            serviceListener.onControllerServiceReady(true);
        }
    }

    public void unregister() {
        registered = false;
    }

    public void setEnable(boolean enable) {
        enabled = enable;
    }

    public boolean isServiceEnable() {
        return registered;
    }

    public boolean hasDeviceConnected() {
        if (deviceConnected) {
            return true;
        }
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (device != null && isPad(device.getSources())) {
                return true;
            }
        }
        return false;
    }

    public void setKeyListener(OnKeyListener listener) {
        keyListener = listener;
    }

    public void setStickListener(OnStickListener listener) {
        stickListener = listener;
    }

    public void setSimpleStickListener(OnSimpleStickListener listener) {
        simpleStickListener = listener;
    }

    public void setStateListener(OnStateListener listener) {
        stateListener = listener;
    }

    public StickSimService getStickSimService() {
        return stickSimService;
    }

    public ContinuesKeyService getContinusKeyService() {
        return continuesKeyService;
    }

    public CombKeyService getCombKeyService() {
        return combKeyService;
    }

    public CursorService getCursorService() {
        return cursorService;
    }

    public void setHostController(boolean host) {
        hostController = host;
    }

    public void setAutoKeyUpMode(boolean on) {
        autoKeyUp = on;
    }

    public void setAutoKeyUpParam(int interval, boolean repeat) {
        autoKeyUpInterval = interval;
        autoKeyUpRepeat = repeat;
    }

    public void setAutoKeyUpKeys(int[] keys) {
        autoKeyUpKeys = keys;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private static boolean isPad(int source) {
        return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    private boolean takes(int source) {
        return registered && enabled && isPad(source);
    }

    /** Takes a gamepad's key event; any other answers false, for the caller to handle. */
    public boolean handleExternalInput(KeyEvent event) {
        if (!takes(event.getSource())) {
            return false;
        }
        deviceConnected = true;
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == cursorService.hideKey) {
                cursorService.hideCursor();
            }
            if (keyListener != null) {
                keyListener.onControllerKeyDown(PLAYER, keyCode, new ControllerKeyEvent());
            }
        } else if (keyListener != null && event.getAction() == KeyEvent.ACTION_UP) {
            keyListener.onControllerKeyUp(PLAYER, keyCode, new ControllerKeyEvent());
        }
        return true;
    }

    /** Takes a gamepad's stick movement; any other answers false, for the caller to handle. */
    public boolean handleExternalInput(MotionEvent event) {
        if (!takes(event.getSource())) {
            return false;
        }
        deviceConnected = true;
        if (simpleStickListener != null && event.getAction() == MotionEvent.ACTION_MOVE) {
            simpleStickListener.onLeftStickChanged(PLAYER, event.getAxisValue(MotionEvent.AXIS_X),
                    event.getAxisValue(MotionEvent.AXIS_Y));
            simpleStickListener.onRightStickChanged(PLAYER, event.getAxisValue(MotionEvent.AXIS_Z),
                    event.getAxisValue(MotionEvent.AXIS_RZ));
        }
        return true;
    }
}
