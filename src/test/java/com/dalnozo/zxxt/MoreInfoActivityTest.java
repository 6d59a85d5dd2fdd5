/*
 * Drives the more tab through its items under Robolectric and checks the visible effect of each
 * one. setUp first resets the device and prepares the server directory. The helpers share the
 * fields app and more. click acts on whichever MoreInfoActivity is current. opened takes the next
 * activity started through the application, and toast polls until the latest toast shows a given
 * string. confirm plays the confirmation dialog that the tab opened for a result. The single test
 * must run its steps in order, because later steps rely on the login, the offline package and the
 * account switch done before them.
 */
package com.dalnozo.zxxt;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.PopActivity.DownloadPopActivity;
import com.dalnozo.zxxt.PopActivity.PopDeleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MoreInfoActivityTest {

	private Application app;
	private MoreInfoActivity more;

	@Before
	public void setUp() throws Exception {
		// The device is reset and the server directory made available before any activity is
		// built.
		AppTestSupport.freshDevice();
		AppTestSupport.server();
		app = RuntimeEnvironment.getApplication();
	}

	private void click(int id) {
		more.findViewById(id).performClick();
	}

	/**
	 * Each call consumes one started intent, so calls must follow the clicks that open screens in
	 * the same order. It returns null when nothing is queued.
	 */
	private String opened() {
		Intent i = shadowOf(app).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * The toast may come from a worker thread, so the check polls through waitFor instead of
	 * reading the toast once.
	 */
	private boolean toast(int text) throws Exception {
		return AppTestSupport.waitFor(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The user presses OK in the confirm dialog the tab opened, which hands its answer back. */
	private void confirm() {
		// Runs the dialog with the intent the tab started for a result, presses OK, and feeds the
		// dialog's result code and intent back to the tab's onActivityResult.
		ShadowActivity.IntentForResult asked = shadowOf(more).getNextStartedActivityForResult();
		PopDeleActivity pop = Robolectric.buildActivity(PopDeleActivity.class, asked.intent).setup().get();
		pop.findViewById(R.id.btn_ok).performClick();
		shadowOf(more).receiveResult(asked.intent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
	}

	@Test
	public void moreTabItemsDoWhatTheySay() throws Exception {
		AppTestSupport.login();
		SharedPreferences sp = app.getSharedPreferences("account", 0);
		// Built after login so the tab reads the stored account.
		more = Robolectric.buildActivity(MoreInfoActivity.class).setup().get();
		assertEquals("1.0", ((TextView) more.findViewById(R.id.tv_currentver)).getText().toString());
		// Both of these items open their screen directly, which opened() checks.
		click(R.id.tv_about);
		assertEquals(CopyRightActivity.class.getName(), opened());
		click(R.id.tv_trafficstats);
		assertEquals(TrafficStatsActivity.class.getName(), opened());

		// the server's version 2 is newer than versionCode 1
		click(R.id.tv_checkupdate);
		// A one-element array lets the lambda keep the intent it polls for, since a captured local
		// must be effectively final. The update check answers from another thread, hence the wait.
		Intent[] asked = new Intent[1];
		assertTrue(AppTestSupport.waitFor(() -> (asked[0] = shadowOf(app).getNextStartedActivity()) != null));
		// Runs the download popup with the intent the tab sent, and checks that its tip names the
		// server's newer version.
		DownloadPopActivity pop = Robolectric.buildActivity(DownloadPopActivity.class, asked[0]).setup().get();
		assertTrue(((TextView) pop.findViewById(R.id.tv_tips)).getText().toString().startsWith("新版本 1.1"));
		pop.findViewById(R.id.btn_ok).performClick();
		// The test waits for the popup to finish before it looks for the install intent.
		assertTrue(AppTestSupport.waitFor(pop::isFinishing));
		Intent install = shadowOf(app).getNextStartedActivity();
		// The install intent must view the downloaded file as an Android package, and that file
		// must match the server's apk byte for byte.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = Files.readAllBytes(new File(AppTestSupport.server(), "apk/ZXXTApp.apk").toPath());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// The progress dialog ends at the full file length in bytes.
		assertEquals(apk.length, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
		// an equal version
		File xml = new File(AppTestSupport.server(), "apk/version.xml");
		// The shipped version.xml is kept so the finally block restores it for the later steps,
		// even when an assertion fails.
		byte[] shipped = Files.readAllBytes(xml.toPath());
		try {
			// versionCode 1 equals the app's own version code, so the check must report the app as
			// the newest.
			Files.write(xml.toPath(), new String(shipped, UTF_8).replace("<versionCode>2<", "<versionCode>1<").getBytes(UTF_8));
			click(R.id.tv_checkupdate);
			assertTrue(toast(R.string.newest));
		} finally {
			Files.write(xml.toPath(), shipped);
		}

		// the offline package: the server's zip_version 1 is newer than none
		assertEquals(View.VISIBLE, more.findViewById(R.id.re_newzip).getVisibility());
		click(R.id.tv_checkzip);
		confirm();
		// Once the download is confirmed, the row hides, and default.html then exists under the
		// user file path built from 10 and 1001.
		assertTrue(AppTestSupport.waitFor(() -> more.findViewById(R.id.re_newzip).getVisibility() == View.GONE));
		assertTrue(new File(CommonValue.GetUserFilePath("10", "1001"), "default.html").exists());

		// A file placed in the cache directory shows that clearing the cache removes its content.
		File junk = new File(app.getCacheDir(), "junk.tmp");
		assertTrue(junk.createNewFile());
		click(R.id.tv_clearcache);
		assertTrue(toast(R.string.clear_finish));
		assertFalse(junk.exists());
		// The database clearing shows the same text, so the toasts are reset first; otherwise the
		// next wait would see the old toast.
		ShadowToast.reset();
		// The database file is checked to exist first, so its absence afterwards proves the
		// clearing deleted it.
		assertTrue(app.getDatabasePath("OLA.db").exists());
		click(R.id.tv_cleardatabases);
		assertTrue(toast(R.string.clear_finish));
		assertFalse(app.getDatabasePath("OLA.db").exists());
		// the clearing and update-check threads end once their work is done
		assertTrue(AppTestSupport.noLoopingThreads());

		// A confirmed account switch opens login, removes account_name from the account
		// preferences and finishes the tab.
		click(R.id.tv_exchange);
		confirm();
		assertEquals(LoginActivity.class.getName(), opened());
		assertFalse(sp.contains("account_name"));
		assertTrue(more.isFinishing());

		// The new tab is kept as a controller so it can be destroyed later. An about screen is
		// opened beside it to show that exit finishes it too.
		ActivityController<MoreInfoActivity> last = Robolectric.buildActivity(MoreInfoActivity.class).setup();
		more = last.get();
		CopyRightActivity about = Robolectric.buildActivity(CopyRightActivity.class).setup().get();
		click(R.id.tv_exit);
		assertTrue(more.isFinishing() && about.isFinishing());
		// a closed tab no longer listens for the offline package
		Intent update = new Intent(CommonValue.UPDATE_WEBVIEW_BROADCASE);
		// Counting receivers before and after destroy shows that the tab unregisters exactly one
		// receiver for the broadcast.
		int listening = shadowOf(app).getReceiversForIntent(update).size();
		last.destroy();
		assertEquals(listening - 1, shadowOf(app).getReceiversForIntent(update).size());
	}
}
