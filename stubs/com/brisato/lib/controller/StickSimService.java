/*
 * Stand-in for the Brisato gamepad SDK (com.brisato.lib.controller), which talks to a gamepad
 * through the Brisato app and is not rebuilt here. Stick simulation: its settings only tune a real pad and are kept, not acted on.
 */
package com.brisato.lib.controller;

public class StickSimService {
    private StickSimConfig config;

    public static class StickSimConfig {
        final int leftMode;
        final int rightMode;
        final int speed;
        final int interval;

        public StickSimConfig(int leftMode, int rightMode, int speed, int interval) {
            this.leftMode = leftMode;
            this.rightMode = rightMode;
            this.speed = speed;
            this.interval = interval;
        }
    }

    public void startStickSim(StickSimConfig config) {
        this.config = config;
    }
}
