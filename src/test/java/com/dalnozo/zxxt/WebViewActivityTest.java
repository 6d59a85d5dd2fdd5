/*
 * Drives WebViewActivity under Robolectric: it starts with a url extra, and the test checks that
 * the web view loaded that url. Progress values are fed through the chrome client to the progress
 * bar. The page bridge is then called as if from pages on two hosts, the mixed-content setting is
 * read, and the back control is pressed. Each bridge call first reports a page start, so every
 * answer is judged against the url last reported as started.
 */
package com.dalnozo.zxxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dalnozo.zxxt.Common.CommonValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshDevice();
	}

	/** The web view starts the page at url, whose script then calls MyBrowserAPI.name(args). */
	private static Object bridge(WebView web, String url, String name, Object... args) throws Exception {
		// Reporting the page start first matters: the bridge answers depend on which url was last
		// started, as the two hosts below show.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		return AppTestSupport.bridge(web, name, args);
	}

	@Test
	public void loadsTheUrlShowsProgressAndClosesOnBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String url = CommonValue.APPDATA_SERVER + "/web/my.html";
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("url", url)).setup().get();
		WebView web = activity.findViewById(R.id.webview);
		ProgressBar bar = activity.findViewById(R.id.progressbar);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// the renderer reports its progress to the page's chrome client
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		chrome.onProgressChanged(web, 40);
		// Idling the main looper runs anything the callback posted before the bar's visibility and
		// progress are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		// At 100 the bar is expected to hide, not to stay visible at full.
		chrome.onProgressChanged(web, 100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
		// 接口只把用户数据交给服务器的页面；别的网站的页面什么也拿不到、改不了
		app.getSharedPreferences("account", 0).edit().putString("sskey", "k1").commit();
		assertEquals("k1", bridge(web, url, "getSpValue", "sskey"));
		// Same key, but the started page is on another host: the read comes back empty and the
		// following write returns false.
		assertEquals("", bridge(web, "https://www.example.com/news.html", "getSpValue", "sskey"));
		assertEquals(false, bridge(web, "https://www.example.com/news.html", "editSpStrValue", "sskey", "x"));
		// The refused write left the stored value as it was.
		assertEquals("k1", app.getSharedPreferences("account", 0).getString("sskey", ""));
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
		// Back finishes the activity without setting a result, so the result code stays
		// RESULT_CANCELED.
		activity.findViewById(R.id.tv_back).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
