/*
 * Stand-in for the Brisato gamepad SDK (com.brisato.lib.controller), which talks to a gamepad
 * through the Brisato app and is not rebuilt here. A gamepad's listener for each stick's position, -1.0 to 1.0 on each axis.
 */
package com.brisato.lib.controller;

public interface OnSimpleStickListener {
    void onLeftStickChanged(int playOrder, float x, float y);

    void onRightStickChanged(int playOrder, float x, float y);
}
