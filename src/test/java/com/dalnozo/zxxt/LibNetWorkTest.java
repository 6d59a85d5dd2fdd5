/*
 * Checks MyNetWork's forbid switch, which is a shared-preference flag. While it is true, requests
 * do not reach the callback, and a dialog with the forbid text appears only when the constructor's
 * boolean is true. Once it is cleared, a GET reaches the test server and the callback receives the
 * response body. Answers, including failures, are collected in one list so that the test can count
 * them.
 */
package com.dalnozo.zxxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.IXTATIX.OLALib.http.OLAHttpCallBack;
import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.Common.MyNetWork;
import com.dalnozo.zxxt.Common.OlaSharePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibNetWorkTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshDevice();
		AppTestSupport.server();
	}

	@Test
	public void forbidDropsRequestsElseServerAnswers() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> answers = new ArrayList<>();
		OLAHttpCallBack<Object> cb = new OLAHttpCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				answers.add((String) t);
			}

			@Override
			public void onFailure(Throwable t, int code, String msg) {
				answers.add("fail " + msg);
			}
		};
		OlaSharePreference.getOlaSharePreference(act).editBoolean("forbid", true);
		new MyNetWork(act, false).get(CommonValue.VERSION_XML_URL, null, cb);
		// With the constructor's boolean false, the dropped request shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		new MyNetWork(act, true).post(CommonValue.URL_LOGIN_VERIFY, null, cb);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog shows the forbid string resource.
		assertEquals(act.getString(R.string.forbid), shadowOf(dialog).getMessage().toString());

		OlaSharePreference.getOlaSharePreference(act).editBoolean("forbid", false);
		new MyNetWork(act, true).get(CommonValue.VERSION_XML_URL, null, cb);
		// The answer arrives asynchronously, so waitFor polls until the callback has run.
		assertTrue(AppTestSupport.waitFor(() -> !answers.isEmpty()));
		// Exactly one answer is expected, which shows that neither forbidden request called cb,
		// not even onFailure.
		assertEquals(1, answers.size());
		assertTrue(answers.get(0), answers.get(0).contains("<versionCode>2</versionCode>"));
	}
}
