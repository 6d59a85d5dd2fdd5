// Stand-in (stubs/android) for an outside SDK that can't be had here; the class comment says which part.
package com.ym.cc.vin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ym.cc.vin.vo.ResultInfo;

import java.nio.charset.Charset;

/*
 * Stand-in for the recognition screen of the outside VIN SDK, which can't be had (a recogniser
 * and a camera): a plain screen where the VIN is typed; OK returns it as "resultInfo".
 */
public class CameraActivity extends Activity {

	private EditText et_vin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		et_vin = new EditText(this);
		et_vin.setHint("VIN");
		Button btn_ok = new Button(this);
		btn_ok.setText("确定");
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				byte[] vin = et_vin.getText().toString().trim().getBytes(Charset.forName("GBK"));
				Intent intent = new Intent();
				intent.putExtra("resultInfo", new ResultInfo(vin));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		layout.addView(et_vin);
		layout.addView(btn_ok);
		setContentView(layout);
	}
}
