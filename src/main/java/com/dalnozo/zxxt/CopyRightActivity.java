/*
 * About screen that shows the version label followed by the installed version name. Tapping the
 * back text closes it with RESULT_OK and an empty result Intent.
 */
package com.dalnozo.zxxt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnozo.zxxt.Common.OlaPackageInfo;

/**
 * 关于：应用名称与版本
 */
public class CopyRightActivity extends OlaActivity implements View.OnClickListener
{
	private TextView tv_currentver = null;
	private TextView tv_back = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copyright);
		tv_currentver = (TextView) findViewById(R.id.tv_currentver);
		tv_back = (TextView) findViewById(R.id.tv_back);
		// The version name is empty when the package lookup fails, leaving just the label.
		tv_currentver.setText(getString(R.string.copyright_version) + new OlaPackageInfo(this).getVersionName());
		tv_back.setOnClickListener(this);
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
