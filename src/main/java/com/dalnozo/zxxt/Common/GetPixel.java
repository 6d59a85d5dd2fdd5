/*
 * Reads the default display metrics through the activity's window manager and formats them as
 * width*height, for example 1080*1920.
 */
package com.dalnozo.zxxt.Common;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕分辨率
 */
public class GetPixel {

    //返回 "宽*高"
    public static String getScreenPixel(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels + "*" + metric.heightPixels;
    }
}
