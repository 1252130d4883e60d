/*
 * Bridges Java and the native game code. A static Handler set by initialize receives the strings
 * posted through sendMessage. A connectivity check reports whether any network is connected.
 * Native methods pass controller input, payment results and UI commands into the native library.
 */
package com.valnetor.lightofglory;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

public class Utils {

    /**
     * Null until initialize runs; sendMessage depends on it being set first.
     */
    public static Handler mainHandler = null;

    /**
     * The Context argument is ignored and the result is always true.
     */
    public static boolean initialize(Context c, Handler h) {
        Utils.mainHandler = h;
        return true;
    }

    public static void sendMessage(String msg) {
        Message message = new Message();
        // Payloads are semicolon-separated strings such as "pay_to_diamond;6", which the
        // activity's handler splits on ';'.
        message.obj = msg;
        Utils.mainHandler.sendMessage(message);
    }

    public static boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            // 获取网络连接信息
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                // Returns true as soon as any network reports CONNECTED; a missing service or a
                // null info array yields false.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * These bind to the native library that LightOfGloryBrisato loads in its static initializer,
     * so they can only be called once that class is loaded.
     */
    public static native void touchKeyCode(int keyCode);

    public static native void touchKeyUp(int keyCode);

    public static native void keyUp();

    public static native void selectLearningColor(int colorIndex);

    public static native void selectProp();

    public static native void useProp();

    public static native void touchPlane();

    public static native void readyToShowKeyGuide();
    public static native void removeKeyGuide();
    public static native void resetColor();

    public static native void currentGold(int nums);

    public static native void paySuccess(int rmb);
    public static native void payFailed();

    public static native void payPackageSuccess(int packageId);

    public static native void moveUp();
    public static native void moveDown();
    public static native void moveLeft();
    public static native void moveRight();

    public static native void showKeyGuide();

    public static native void activateGameSuccess();

    public static native void switchMainGunBullet();

    public static native void rechargeEnegy();

    public static native void answerDialogOrPause();

    public static native void clickBack();

    public static native void leftStickChanged(float x, float y);

    public static native void useSkill(int index);


}
