/*
 * Pop-up date picker that finishes on either button. OK returns RESULT_OK with a date extra, and
 * Cancel returns RESULT_CANCELED with no extras, for the caller's onActivityResult.
 */
package com.dalnozo.zxxt.PopActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.dalnozo.zxxt.OlaActivity;
import com.dalnozo.zxxt.R;

/**
 * 选择日期，确定时以 "date"（yyyy-MM-dd）返回
 */
public class BaseCalendarPopActivity extends OlaActivity implements View.OnClickListener{
    private DatePicker datePicker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_calendar);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch(v.getId()){
        case R.id.btn_ok:
            // DatePicker months are zero-based, hence the +1, and the format widths pad with
            // zeros: year 987, month index 0, day 7 becomes 0987-01-07.
            intent.putExtra("date", String.format("%04d-%02d-%02d", datePicker.getYear(),
                    datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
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
