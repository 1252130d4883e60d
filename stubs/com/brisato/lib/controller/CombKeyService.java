/*
 * Stand-in for the Brisato gamepad SDK (com.brisato.lib.controller), which talks to a gamepad
 * through the Brisato app and is not rebuilt here. Combination keys: its settings only tune a real pad and are kept, not acted on.
 */
package com.brisato.lib.controller;

public class CombKeyService {
    private OnCombKeyListener listener;
    private int intervalTime;

    public interface OnCombKeyListener {
        void onCombKeyEventStart(String combName, int playOrder, CombKey combKey);

        void onCombKeyEventOver(String combName, int playOrder, CombKey combKey);
    }

    public static class CombKey {
    }

    public void setCombKeyListener(OnCombKeyListener listener) {
        this.listener = listener;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }
}
