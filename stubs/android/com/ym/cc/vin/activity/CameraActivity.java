// Stand-in (stubs/android) for an outside SDK that can't be had here; the class comment says which part.
package com.ym.cc.vin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.IXTATIX.OLALib.OLAImageProc;
import com.dalnozo.zxxt.Common.CommonValue;
import com.ym.cc.vin.vo.ResultInfo;

import java.io.File;
import java.nio.charset.Charset;

/*
 * Stand-in for the recognition screen of the outside VIN SDK, which can't be had (a recogniser
 * and a camera): a plain screen where the VIN is typed; OK leaves the camera's frame (a plain grey
 * picture) at CommonValue.IMG_PATH and returns the VIN as "resultInfo".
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
				// 识别时相机的画面留在 IMG_PATH：屏幕大小的灰色图，同相机替身
				DisplayMetrics dm = getResources().getDisplayMetrics();
				Bitmap frame = Bitmap.createBitmap(Math.max(dm.widthPixels, dm.heightPixels),
						Math.min(dm.widthPixels, dm.heightPixels), Bitmap.Config.RGB_565);
				frame.eraseColor(Color.GRAY);
				OLAImageProc.SaveImage(frame, new File(CommonValue.IMG_PATH).getParent(), CommonValue.CAMERA_IMG_NAME);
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
