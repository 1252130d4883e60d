/*
 * Stand-in for the Brisato gamepad SDK (com.brisato.lib.controller), which talks to a gamepad
 * through the Brisato app and is not rebuilt here. A connected gamepad's description.
 */
package com.brisato.lib.controller;

public class ControllerDevice {
}
