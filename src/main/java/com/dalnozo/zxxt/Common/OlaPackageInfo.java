/*
 * Reads this app's version name from the package manager.
 */
package com.dalnozo.zxxt.Common;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 本应用的包信息
 */
public class OlaPackageInfo {
    private Context context;

    public OlaPackageInfo(Context context) {
        this.context = context;
    }

    //版本名称
    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            // An empty string, not an exception, is returned when the lookup fails, so callers can
            // concatenate the result directly.
            return "";
        }
    }
}
