package com.dalnozo.zxxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dalnozo.zxxt.Common.CommonValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshDevice();
	}

	@Test
	public void loadsTheUrlShowsProgressAndClosesOnBack() {
		String url = CommonValue.APPDATA_SERVER + "/web/my.html";
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("url", url)).setup().get();
		WebView web = activity.findViewById(R.id.webview);
		ProgressBar bar = activity.findViewById(R.id.progressbar);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// the renderer reports its progress to the page's chrome client
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		chrome.onProgressChanged(web, 40);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		chrome.onProgressChanged(web, 100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
		activity.findViewById(R.id.tv_back).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
