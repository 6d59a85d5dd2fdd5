/*
 * ProgressDialog subclass that adds nothing beyond the context constructor, so it behaves exactly
 * like its parent.
 */
package com.dalnozo.zxxt.ZipFile;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 离线包下载、解压时的进度框
 */
public class CommonProgressDialog extends ProgressDialog {

    public CommonProgressDialog(Context context) {
        super(context);
    }
}
