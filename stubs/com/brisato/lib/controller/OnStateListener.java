/*
 * Stand-in for the Brisato gamepad SDK (com.brisato.lib.controller), which talks to a gamepad
 * through the Brisato app and is not rebuilt here. A gamepad's connection and Bluetooth state listener.
 */
package com.brisato.lib.controller;

public interface OnStateListener {
    void onControllerStateChanged(int playOrder, int state, ControllerDevice device);

    void onBluetoothStateChanged(int state);
}
