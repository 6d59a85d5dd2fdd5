/*
 * Runs the version check off the calling thread and posts the outcome to an UpdateHandler built in
 * the constructor, so handling happens on the creating thread's looper.
 */
package com.dalnozo.zxxt.Update;

import android.content.Context;
import android.os.Looper;

public class UpdateThread extends Thread {
    private final int UPDATE_HANDLER = 1;
    private final int NEWEST_HANDLER = 2;
    private Context context;
    private UpdateHandler handler;

    public UpdateThread(Context context, boolean isToast) {
        this.context = context;
        this.handler = new UpdateHandler(context, isToast);
    }

    @Override
    public void run() {
        // quitSafely below needs this thread's looper to exist.
        Looper.prepare();
        GetVersionInfo getVersionInfo = new GetVersionInfo(context);
        // The network request inside isUpdate blocks only this thread.
        if (getVersionInfo.isUpdate()) {
            handler.sendEmptyMessage(UPDATE_HANDLER);
        } else {
            handler.sendEmptyMessage(NEWEST_HANDLER);
        }
        Looper.myLooper().quitSafely();// 结果已交给主线程，让 loop 随即返回
        Looper.loop();
        super.run();
    }
}
