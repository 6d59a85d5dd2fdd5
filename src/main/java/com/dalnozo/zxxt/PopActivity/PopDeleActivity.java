/*
 * Confirmation popup that shows a message and reports the user's answer as the activity result,
 * then finishes: RESULT_OK for the OK button and RESULT_CANCELED for cancel, each with an empty
 * intent.
 */
package com.dalnozo.zxxt.PopActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalnozo.zxxt.OlaActivity;
import com.dalnozo.zxxt.R;

public class PopDeleActivity extends OlaActivity implements View.OnClickListener{
    private Button btn_ok = null;
    private Button btn_cancel = null;
    private TextView tv_tips = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_delete);

        Intent i = getIntent();
        String msg = "";
        // A missing "msg" extra leaves msg empty, and an empty msg, whether missing or sent empty,
        // falls back to the delete_tips string resource.
        if(i.getStringExtra("msg") != null){
            msg = i.getStringExtra("msg");
        }

        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        tv_tips = (TextView) findViewById(R.id.tv_tips);

        tv_tips.setText(msg.length()>0?msg:getResources().getString(R.string.delete_tips));
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        switch(v.getId()){
        case R.id.btn_ok:
            setResult(RESULT_OK, intent);
            finish();
            break;
        case R.id.btn_cancel:
            setResult(RESULT_CANCELED, intent);
            finish();
            break;
        default:
            break;
        }
    }
}
