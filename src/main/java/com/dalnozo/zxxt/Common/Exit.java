/*
 * Shuts down the app or logs the user out. Both paths first run cancel, which clears the login
 * cache, stops the services, notifications, cache files and location rows. Logging out also wipes
 * preferences and notification storage, then opens LoginActivity before closing the tracked
 * activities.
 */
package com.dalnozo.zxxt.Common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.IXTATIX.OLA.Common.ExitForActivity;
import com.dalnozo.zxxt.DataBase.TblLocData;
import com.dalnozo.zxxt.LoginActivity;
import com.dalnozo.zxxt.Service.OLAUploadImg;
import com.dalnozo.zxxt.Service.OlaWorkService;

public class Exit {
    private static final int FLAG_EXIT = 1;
    private static final int FLAG_RETURN = 2;

    //退出程序
    public static void exit(Context context) {
        // Cleanup runs before the tracked activities are closed, while the context is still
        // usable.
        cancel(context, FLAG_EXIT);
        ExitForActivity.getInstance().exit();
    }

    //注销 返回登录界面
    public static void returnToLogin(Context context) {
        cancel(context, FLAG_RETURN);
        //清除缓存
        OlaSharePreference sp = OlaSharePreference.getOlaSharePreference(context);
        sp.clearSPData();
        // DeleteLoc runs in addition to the clearLoc already done by cancel.
        new TblLocData(context).DeleteLoc(); //注销，清除表中的数据
        ((OlaApplication) context.getApplicationContext()).clearLoginCache();
        stopMyService(context);
        SharedPreferences shareNotifys = context.getSharedPreferences(CommonValue.SP_NotifyMsg, Context.MODE_PRIVATE);
        // commit writes synchronously, so notifications are cleared before the login screen
        // starts.
        shareNotifys.edit().clear().commit();//清除通知
        //返回登录界面
        Intent intent = new Intent(context, LoginActivity.class);
        // The login screen is started before ExitForActivity closes the activities it tracks.
        context.startActivity(intent);
        ExitForActivity.getInstance().exit();
    }

    /**
     * @param context
     * @param flag    1:exit  2:returnToLogin
     */
    public static void cancel(Context context, int flag) {
        //停止服务
        ((OlaApplication) context.getApplicationContext()).clearLoginCache();
        stopMyService(context);
        //停止通知
        MyNotification.cancelAllNotifycation(context);
        //清除缓存文件
        ClearCache.cleanInternalCache(context);
        //清空本地存储
        TblLocData dbLocs = new TblLocData(context);
        dbLocs.clearLoc();
    }

    //停止服务
    private static void stopMyService(Context context) {
        // Both the work service and the image upload service are stopped by explicit Intents.
        Intent intent = new Intent(context, OlaWorkService.class);
        context.stopService(intent);
        Intent intent2 = new Intent(context, OLAUploadImg.class);
        context.stopService(intent2);
    }

}
