/*
 * Stand-in for the Brisato gamepad SDK (com.brisato.lib.controller), which talks to a gamepad
 * through the Brisato app and is not rebuilt here. A key event of a gamepad.
 */
package com.brisato.lib.controller;

public class ControllerKeyEvent {
}
