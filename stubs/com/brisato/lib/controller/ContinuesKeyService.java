/*
 * Stand-in for the Brisato gamepad SDK (com.brisato.lib.controller), which talks to a gamepad
 * through the Brisato app and is not rebuilt here. Keys repeated while held: its settings only tune a real pad and are kept, not acted on.
 */
package com.brisato.lib.controller;

public class ContinuesKeyService {
    private boolean directionKeys;
    private int intervalTime;

    public void registerContinuesDirectionKey() {
        directionKeys = true;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }
}
