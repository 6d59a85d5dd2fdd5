/*
 * Shows the page whose address comes in the "url" extra, inside an OlaWebView that reports load
 * progress to this activity's handler. Progress messages show a bar while the page loads and hide
 * it at 100. The back key steps back through the page history first, and the back label closes the
 * screen with RESULT_CANCELED.
 */
package com.dalnozo.zxxt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnozo.zxxt.WebView.OlaWebView;

public class WebViewActivity extends OlaActivity implements View.OnClickListener
{
	private OlaWebView webView;
	private Context context = null;
	private String strURL = "";
	private TextView tv_back = null;
	private ProgressBar progressBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		context = this;
		// The address is read once at creation and loaded right after the web view gets the
		// handler.
		strURL = getIntent().getStringExtra("url");
		webView = (OlaWebView) findViewById(R.id.webview);
		tv_back = (TextView) findViewById(R.id.tv_back);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		tv_back.setOnClickListener(this);
		webView.setContext(context, handler);
		webView.loadUrl(strURL);

	}
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// page loading progress
			case 20001:
				// A value above 0 shows the bar and 100 hides it; for example 40 shows it at 40
				// percent, and 0 only resets its fill.
				int progress = (Integer) msg.obj;
				progressBar.setProgress(progress);
				if (progress > 0)
				{
					progressBar.setVisibility(View.VISIBLE);
				}
				if (progress == 100)
				{
					progressBar.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back moves through the page history while there is any, and only then falls through to
		// the default handling that leaves the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_back:
		{
			// Reports cancellation with an empty intent, so the caller gets no data back.
			setResult(RESULT_CANCELED, new Intent());
			finish();
			break;
		}

		default:
			break;
		}
	}
}
