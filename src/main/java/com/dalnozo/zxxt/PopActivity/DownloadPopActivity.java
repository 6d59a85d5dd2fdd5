/*
 * Asks the user to confirm an update, taking the message and the download URL from the application
 * object. On OK it shows a horizontal progress dialog and starts a DownLoaderTask into
 * CommonValue.htmlDir. The task reports back through the handler field, which moves the dialog on
 * each progress message. On the finish message it opens the package installer on the downloaded
 * file and closes with RESULT_OK. Cancel closes with RESULT_CANCELED.
 */
package com.dalnozo.zxxt.PopActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.Common.OlaApplication;
import com.dalnozo.zxxt.OlaActivity;
import com.dalnozo.zxxt.R;
import com.dalnozo.zxxt.ZipFile.CommonProgressDialog;
import com.dalnozo.zxxt.ZipFile.DownLoaderTask;

import java.io.File;

/**
 * 新版本提示，确定后下载安装包并打开安装界面
 */
public class DownloadPopActivity extends OlaActivity implements View.OnClickListener{
    private OlaApplication olaApp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_download);
        olaApp = (OlaApplication) getApplicationContext();
        ((TextView) findViewById(R.id.tv_tips)).setText(olaApp.displayStr);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.btn_ok:
            // mDialog is not declared in this class, so it comes from the superclass; the handler
            // below uses it, so it has to exist before the task posts its first message.
            mDialog = new CommonProgressDialog(this);
            mDialog.setMessage(getString(R.string.download_progress));
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.show();
            // Passing true makes the task download again even if a file with the same name is
            // already in htmlDir.
            new DownLoaderTask(olaApp.downloadURl, CommonValue.htmlDir, handler, true).execute();
            break;
        case R.id.btn_cancel:
            setResult(RESULT_CANCELED, new Intent());
            finish();
            break;
        default:
            break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
            // 下载进度
            case CommonValue.DOWNLOAD_ZIP_PROGRESS_HANDLER:
                // When the length is unknown the task sends -1, so the dialog keeps its previous
                // max and only the progress value moves.
                if (bundle.getInt("max") > 0)
                    mDialog.setMax(bundle.getInt("max"));
                mDialog.setProgress(bundle.getInt("progress"));
                break;
            // 下载完成，打开安装界面
            case CommonValue.DOWNLOAD_ZIP_FINISH_HANDLER:
                mDialog.dismiss();
                // The file name comes from the task's finish message, which takes the last path
                // segment of the download URL.
                File apk = new File(CommonValue.htmlDir, bundle.getString("name"));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            }
        }
    };
}
