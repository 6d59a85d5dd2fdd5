/*
 * Runs on the looper of the thread that constructs it and turns UpdateThread's result codes into
 * UI: code 1 opens DownloadPopActivity for a result, code 2 shows an up-to-date toast only when
 * isToast is set.
 */
package com.dalnozo.zxxt.Update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalnozo.zxxt.PopActivity.DownloadPopActivity;
import com.dalnozo.zxxt.R;

public class UpdateHandler extends Handler {
    /**
     * These values must match the codes UpdateThread sends.
     */
    private final int UPDATE_HANDLER = 1;
    private final int NEWEST_HANDLER = 2;
    Context context;
    private boolean isToast;
    private final int REQUEST_DOWNLOAD = 16;

    public UpdateHandler(Context context, boolean isToast) {
        this.context = context;
        this.isToast = isToast;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case UPDATE_HANDLER:
                Intent intent = new Intent(context, DownloadPopActivity.class);
                ((Activity) context).startActivityForResult(intent, REQUEST_DOWNLOAD);
                break;
            case NEWEST_HANDLER:
                if (isToast) {
                    Toast.makeText(context, context.getResources().getString(R.string.newest), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }
}
