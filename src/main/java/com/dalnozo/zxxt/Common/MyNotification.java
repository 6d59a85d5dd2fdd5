/*
 * Posts and cancels notifications through OLANotification's static calls, which run in this order:
 * create with icon, title and text, then set flags and optional defaults, then start it with the
 * intent under an ID. The two ID constants let cancelAllNotifycation remove what was posted under
 * them.
 */
package com.dalnozo.zxxt.Common;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.IXTATIX.OLALib.OLANotification;
import com.dalnozo.zxxt.R;

public class MyNotification {
    public static final int PUSH_FLAG = 0X01;   //推送的ID
    public static final int PHOTO_FLAG = 0X02; //上传照片的ID

    public static void showNotification(Context context, String title,
                                         String message, Intent intent, int defaults, int flag) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        OLANotification.getNotification(context, R.drawable.icon, title,
                message);
        OLANotification.setFlags(Notification.FLAG_AUTO_CANCEL);
        // Passing -1 skips setDefaults, so the sound and vibration defaults are left as
        // OLANotification already has them.
        if(defaults != -1) {
            OLANotification.setDefaults(defaults);
        }
        OLANotification.StartNotification(intent, flag);
    }
    
    /**
     * Only these two IDs are cancelled; notifications posted with any other flag stay.
     */
    public static void cancelAllNotifycation(Context context) {
      OLANotification.CancelNotification(context, PUSH_FLAG);
      OLANotification.CancelNotification(context, PHOTO_FLAG);
    }
}
