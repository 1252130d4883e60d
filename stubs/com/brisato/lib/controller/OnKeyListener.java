/*
 * Stand-in for the Brisato gamepad SDK (com.brisato.lib.controller), which talks to a gamepad
 * through the Brisato app and is not rebuilt here. A gamepad's key listener.
 */
package com.brisato.lib.controller;

public interface OnKeyListener {
    void onControllerKeyDown(int playOrder, int keyCode, ControllerKeyEvent event);

    void onControllerKeyUp(int playOrder, int keyCode, ControllerKeyEvent event);
}
