/*
 * Stand-in for the Brisato gamepad SDK (com.brisato.lib.controller), which talks to a gamepad
 * through the Brisato app and is not rebuilt here. The on-screen cursor: it is shown or hidden; its sensitivity and event mode are kept.
 */
package com.brisato.lib.controller;

public class CursorService {
    private boolean shown;
    private int drawable;
    private int eventMode;
    private int speedX;
    private int speedY;
    int hideKey = -1;

    public void createCursor(int drawableId) {
        drawable = drawableId;
        shown = true;
    }

    public void hideCursor() {
        shown = false;
    }

    public boolean isCursorShow() {
        return shown;
    }

    public void setSensitivity(int speedX, int speedY) {
        this.speedX = speedX;
        this.speedY = speedY;
    }

    public void setEventMode(int eventMode) {
        this.eventMode = eventMode;
    }

    public void setHideKey(int keyCode) {
        hideKey = keyCode;
    }
}
