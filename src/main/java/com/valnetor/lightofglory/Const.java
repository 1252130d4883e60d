/*
 * Reads the app's version code and version name from the package manager through the running
 * LightOfGloryBrisato activity, falling back to 0 and "1.0" on failure, and supplies a fixed login
 * type.
 */
package com.valnetor.lightofglory;

import android.content.pm.PackageManager;

import com.valnetor.lightofglory.brisato.LightOfGloryBrisato;

public class Const {
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            // Only NameNotFoundException is caught here, so other exceptions propagate, whereas
            // getVersionName catches every Exception.
            versionCode = LightOfGloryBrisato.lightOfGloryBrisato
                    .getPackageManager().getPackageInfo(
                            LightOfGloryBrisato.getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    public static String getVersionName() {
        String versionName = "1.0";
        try {
            versionName = LightOfGloryBrisato.lightOfGloryBrisato.getPackageManager()
                    .getPackageInfo(LightOfGloryBrisato.getContext().getPackageName(), 0).versionName;
        } catch (Exception ex) {

        }
        return versionName;
    }

    public static int getLoginType() {
        return 9;
    }
}
