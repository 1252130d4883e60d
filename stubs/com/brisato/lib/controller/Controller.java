/*
 * Stand-in for the Brisato gamepad SDK (com.brisato.lib.controller), which talks to a gamepad
 * through the Brisato app and is not rebuilt here. Entry point of the SDK.
 */
package com.brisato.lib.controller;

public final class Controller {
    private Controller() {
    }

    public static ControllerService getControllerService() {
        return new ControllerService();
    }
}
