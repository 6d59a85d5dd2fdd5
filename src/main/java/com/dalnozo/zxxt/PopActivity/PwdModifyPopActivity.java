/*
 * Popup that collects the old password and the new one twice, checks them locally, then asks
 * OlaWorkService to change the password. On OK the inputs are checked against the password the
 * application object holds; if they pass, the service is started and a loading dialog opens. The
 * answer comes back as a MODIFYPWD_BROADCAST_RETURN broadcast, registered in onCreate and
 * unregistered in onDestroy. A failure shows a toast; a success shows a toast, then reaches
 * Exit.returnToLogin through handler. Cancel just finishes with RESULT_CANCELED.
 */
package com.dalnozo.zxxt.PopActivity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.Common.Exit;
import com.dalnozo.zxxt.Common.OlaApplication;
import com.dalnozo.zxxt.OlaActivity;
import com.dalnozo.zxxt.R;
import com.dalnozo.zxxt.Service.OlaWorkService;

public class PwdModifyPopActivity extends OlaActivity implements View.OnClickListener{

    private Button btn_ok = null;
    private Button btn_cancel = null;
    private EditText et_old_pwd = null;
    private EditText et_new_pwd = null;
    private EditText et_new_pwd_confirm = null;
    private Context context = this;
    private ProgressDialog progressDialog = null;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals(CommonValue.MODIFYPWD_BROADCAST_RETURN)){
                // The dialog is dismissed for both outcomes, before any toast appears.
                showProDialog(false);
                // A msgid of 1 means success. Any other value, including -1 when the extra is
                // missing, shows the service's msg, or modify_pwd_fail when no msg is sent.
                int msgId = intent.getIntExtra("msgid", -1);
                String msg = intent.getStringExtra("msg") != null ? intent.getStringExtra("msg")
                        : getResources().getString(R.string.modify_pwd_fail);
                if (msgId != 1) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context,
                            getResources().getString(R.string.modify_pwd_success),
                            Toast.LENGTH_SHORT).show();
                    // The pause runs on a separate thread so the main thread stays free to show
                    // the toast; the next step is posted back through handler.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Wait briefly before returning to the login screen
                                Thread.sleep(1000);
                                handler.sendEmptyMessage(1);

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        }
    };
    /**
     * Created while the activity is built on the main thread, so message 1 is handled there, where
     * it calls Exit.returnToLogin.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Exit.returnToLogin(PwdModifyPopActivity.this);
                    break;
            }
        }
    };

    /**
     * true opens a non-cancelable loading dialog and false dismisses it. The false call comes only
     * from the reply receiver; a reply that reaches a screen which opened no dialog has none to
     * dismiss.
     */
    private void showProDialog(boolean flag){
        if(flag){
            progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.data_loading), false);

        }else if(progressDialog != null){
            progressDialog.dismiss();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        init();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CommonValue.MODIFYPWD_BROADCAST_RETURN);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void init(){
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_new_pwd_confirm = (EditText) findViewById(R.id.et_new_pwd_confirm);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_cancel:
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
            case R.id.btn_ok:
                OlaApplication app  = (OlaApplication) getApplicationContext();
                String oldPwd = et_old_pwd.getText().toString();
                String newPwd = et_new_pwd.getText().toString();
                String newPwdConfrim = et_new_pwd_confirm.getText().toString();

                String errorMsg = "";
                // The checks run in order and each one overwrites errorMsg, so when several fail
                // the toast shows the last. Example: empty old, new and confirm fields fail three
                // checks (old_pwd_error, new_pwd_input, pwd_same), and the toast shows pwd_same.
                if(TextUtils.isEmpty(oldPwd) || !oldPwd.equals(app.getAccountPwd())){
                    errorMsg = getResources().getString(R.string.old_pwd_error);
                }
                if(TextUtils.isEmpty(newPwd)){
                    errorMsg = getResources().getString(R.string.new_pwd_input);
                }
                if(!newPwd.equals(newPwdConfrim)){
                    errorMsg = getResources().getString(R.string.new_pwd_confirm_error);
                }
                if(oldPwd.equals(newPwd)){
                    errorMsg = getResources().getString(R.string.pwd_same);
                }

                // Any failed check ends the click here, so the service is not started and no
                // dialog opens.
                if(!TextUtils.isEmpty(errorMsg)){
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the new password and MODIFY_PWD_FLAG are passed to the service. The reply arrives
                // as the broadcast handled above.
                Intent i = new Intent(context, OlaWorkService.class);
                i.putExtra("newpwd", newPwd);
                i.putExtra("flag", CommonValue.MODIFY_PWD_FLAG);
                startService(i);
                // The dialog opens after the service is asked, and only the reply broadcast closes
                // it.
                showProDialog(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        try{
            // Pairs with the registerReceiver call in onCreate; an IllegalArgumentException from
            // this call is caught here.
            unregisterReceiver(mBroadcastReceiver);
        }catch(IllegalArgumentException e){
            if (e.getMessage().contains("Receiver not registered")
                    && !e.getMessage().contains("Receiver not registered")) {
                throw e;
            }
        }
        super.onDestroy();
    }
}
