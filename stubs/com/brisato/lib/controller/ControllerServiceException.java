/*
 * Stand-in for the Brisato gamepad SDK (com.brisato.lib.controller), which talks to a gamepad
 * through the Brisato app and is not rebuilt here. Thrown when the controller service can't be registered.
 */
package com.brisato.lib.controller;

public class ControllerServiceException extends Exception {
    public ControllerServiceException(String message) {
        super(message);
    }
}
