/*
 * Shows one image with a caption, and the launching intent picks the source. A picSrc extra loads
 * that file from the image folder and builds a multi-line caption from the other extras. Without
 * picSrc it loads the logged-in user's avatar by user id, falls back to a bundled drawable, and
 * captions it with the user name. The back label closes with RESULT_OK and an empty intent.
 */
package com.dalnozo.zxxt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.IXTATIX.OLALib.OLAImageProc;
import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.Common.OlaApplication;

/**
 * 大图查看：有 picSrc 时显示待上传的照片及其单号、时间、位置，没有时显示用户头像
 */
public class ImageShowActivity extends OlaActivity implements View.OnClickListener
{
	private ImageView img_show = null;
	private TextView tv_info = null;
	private TextView tv_back = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageshow);
		img_show = (ImageView) findViewById(R.id.img_show);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);

		Intent i = getIntent();
		String picSrc = i.getStringExtra("picSrc");
		Bitmap bm;
		// Any non-null picSrc, even an empty one, takes the photo branch; a missing extra such as
		// lon or addr is concatenated into the caption as the text "null".
		if (picSrc != null)
		{
			bm = OLAImageProc.ImageZoomBySize(CommonValue.IMG_FILE_PATH + picSrc, 2);
			String info = getString(R.string.num_text) + i.getStringExtra("orderno") + "\n"
					+ getString(R.string.take_time) + i.getStringExtra("uploadtime") + "\n"
					+ getString(R.string.lon) + i.getStringExtra("lon") + getString(R.string.lat) + i.getStringExtra("lat") + "\n"
					+ i.getStringExtra("addr") + "\n"
					+ getString(R.string.lasttime) + i.getStringExtra("lasttime");
			tv_info.setText(info);
		}
		else
		{
			// 头像文件与 UserInfoActivity 保存的一致
			OlaApplication olaApp = (OlaApplication) getApplicationContext();
			bm = OLAImageProc.ImageZoomBySize(CommonValue.IMG_FILE_PATH + olaApp.getUser_id() + ".jpg", 1);
			if (bm == null)
			{
				bm = BitmapFactory.decodeResource(getResources(), R.drawable.head_icon);
			}
			tv_info.setText(olaApp.getUname());
		}
		// Only the avatar branch has a fallback, so after the photo branch bm may still be null,
		// and the view then keeps whatever the layout gave it.
		if (bm != null)
		{
			img_show.setImageBitmap(bm);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.tv_back)
		{
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}
}
