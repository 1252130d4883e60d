/*
 * Stand-in for the Brisato gamepad SDK (com.brisato.lib.controller), which talks to a gamepad
 * through the Brisato app and is not rebuilt here. A gamepad's stick listener.
 */
package com.brisato.lib.controller;

public interface OnStickListener {
    void onControllerStickEvent(int playOrder, StickEvent stick);
}
