/*
 * Tests password change and account switching end to end. The screens only start the work service,
 * and the tests run it by hand with the intents they started. The test server's
 * accounts.properties holds the passwords, and the tests read it to see a change. setUp keeps a
 * copy of that file and tearDown writes it back, so a changed password cannot reach other tests.
 * login runs the service's login for driver02 and returns the msgid it broadcasts. The tests then
 * check the server file, the toasts, the account preferences and the next started activity or
 * service.
 */
package com.dalnozo.zxxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnozo.zxxt.PopActivity.PopDeleActivity;
import com.dalnozo.zxxt.PopActivity.PwdModifyPopActivity;
import com.dalnozo.zxxt.Service.OlaWorkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PwdModifyTest {

	private Application app;
	private SharedPreferences sp;
	private Path accounts;
	private byte[] shipped;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.freshDevice();
		app = RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences("account", 0);
		accounts = new File(AppTestSupport.server(), "accounts.properties").toPath();
		// A copy of the shipped accounts file, written back by tearDown.
		shipped = Files.readAllBytes(accounts);
	}

	/** 服务器的账号恢复原密码，其他测试照常登录 */
	@After
	public void tearDown() throws Exception {
		Files.write(accounts, shipped);
	}

	private static void run(Intent i) {
		// Creates the service and delivers one start command with the given intent, flags 0 and
		// start id 1, the way the system starts a service.
		Robolectric.buildService(OlaWorkService.class, i).create().startCommand(0, 1);
	}

	/** 登录（服务照应用的方式运行），返回服务器的 msgid */
	private int login(String pwd) throws Exception {
		// The receiver is registered before the service runs so the reply cannot be missed, and it
		// is removed afterwards so it does not collect later logins.
		List<Integer> ids = new ArrayList<>();
		BroadcastReceiver r = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				ids.add(i.getIntExtra("msgid", 0));
			}
		};
		app.registerReceiver(r, new IntentFilter("com.dalnozo.CapScanp.service.ACTION_LOGIN"));
		// A login request is the intent with flag 1 together with the account name and password.
		run(new Intent(app, OlaWorkService.class).putExtra("flag", 1)
				.putExtra("account_name", "driver02").putExtra("account_pwd", pwd));
		assertTrue(AppTestSupport.waitFor(() -> !ids.isEmpty()));
		app.unregisterReceiver(r);
		// Only the first reply counts. The tests expect 1 for an accepted password and -1 for a
		// refused one.
		return ids.get(0);
	}

	private static void type(Activity a, String old, String pwd, String confirm) {
		((EditText) a.findViewById(R.id.et_old_pwd)).setText(old);
		((EditText) a.findViewById(R.id.et_new_pwd)).setText(pwd);
		((EditText) a.findViewById(R.id.et_new_pwd_confirm)).setText(confirm);
		// The fields are filled before the click because the checks read them on OK.
		a.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void changePasswordThenLoginWithNewOne() throws Exception {
		assertEquals(1, login("654321"));
		Activity a = Robolectric.buildActivity(PwdModifyPopActivity.class).setup().get();
		type(a, "654321", "abc789", "abc789");
		// The dialog does not change the password itself; it starts the service with flag 10,
		// which this test then runs by hand.
		Intent change = shadowOf(app).getNextStartedService();
		assertEquals(10, change.getIntExtra("flag", 0));
		// 请求期间屏幕转动：新的实例没有显示过等待框，也收到回复
		Robolectric.buildActivity(PwdModifyPopActivity.class).setup();
		run(change);
		assertTrue(AppTestSupport.waitFor(() -> app.getString(R.string.modify_pwd_success).equals(ShadowToast.getTextOfLatestToast())));
		String accounts = Files.readString(new File(AppTestSupport.server(), "accounts.properties").toPath());
		// The server file must now hold driver02's new password.
		assertTrue(accounts.contains("driver02.password=abc789"));
		// 一秒后回到登录界面，登录信息已清除
		assertTrue(AppTestSupport.waitFor(() -> {
			Intent i = shadowOf(a).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(LoginActivity.class.getName());
		}));
		// The saved password is expected to be empty after the change.
		assertEquals("", sp.getString("account_pwd", ""));

		// The old password is refused, and the refused login leaves no uid stored.
		assertEquals(-1, login("654321"));
		assertEquals("", sp.getString("uid", ""));
		// The new password logs in and is saved again.
		assertEquals(1, login("abc789"));
		assertEquals("abc789", sp.getString("account_pwd", ""));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** driver01 登录后在"更多"里切换账号，再登录 driver02：应用给出的是 driver02 的信息和密码 */
	@Test
	public void switchAccountThenSecondLoginIsUsed() throws Exception {
		AppTestSupport.login();
		assertEquals("张师傅", text(Robolectric.buildActivity(UserInfoActivity.class).setup().get(), R.id.user_name));
		ActivityController<PwdModifyPopActivity> first = Robolectric.buildActivity(PwdModifyPopActivity.class).setup();
		// Empty new fields fail the local checks, so nothing is sent. The dialog is destroyed so
		// that only later instances remain.
		type(first.get(), "123456", "", "");
		first.destroy();
		MoreInfoActivity more = Robolectric.buildActivity(MoreInfoActivity.class).setup().get();
		// The account switch is confirmed the same way as confirm in MoreInfoActivityTest.
		more.findViewById(R.id.tv_exchange).performClick();
		IntentForResult asked = shadowOf(more).getNextStartedActivityForResult();
		Activity pop = Robolectric.buildActivity(PopDeleActivity.class, asked.intent).setup().get();
		pop.findViewById(R.id.btn_ok).performClick();
		shadowOf(more).receiveResult(asked.intent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());

		// The second login must replace the first one's data: the name, the account and the
		// password all come from driver02.
		assertEquals(1, login("654321"));
		Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("李师傅", text(info, R.id.user_name));
		assertEquals(app.getString(R.string.account_current) + "driver02", text(info, R.id.acct_name));
		// Drains the service starts queued so far, so the next getNextStartedService returns the
		// change requested just below.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		type(Robolectric.buildActivity(PwdModifyPopActivity.class).setup().get(), "654321", "abc789", "abc789");
		// The change succeeds with driver02's password, which shows the service sent the second
		// account rather than the first.
		run(shadowOf(app).getNextStartedService());
		assertTrue(AppTestSupport.waitFor(() -> app.getString(R.string.modify_pwd_success).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void localChecksLastFailingRuleWinsAndNothingIsSent() {
		// The saved password is what the old-password field is compared with.
		sp.edit().putString("account_pwd", "123456").commit();
		Activity a = Robolectric.buildActivity(PwdModifyPopActivity.class).setup().get();
		// Each row holds the old, new and confirm texts and the toast expected. The checks run in
		// this order: old password, new input, confirm, sameness. For example, 111111 with empty
		// new fields breaks the first two checks and shows the new-input message.
		String[][] cases = {
				// 原密码、新密码、确认、应显示的提示
				{ "", "abc", "abc", a.getString(R.string.old_pwd_error) },
				{ "111111", "abc", "abc", a.getString(R.string.old_pwd_error) },
				{ "123456", "", "", a.getString(R.string.new_pwd_input) },
				{ "123456", "abc", "abd", a.getString(R.string.new_pwd_confirm_error) },
				{ "123456", "123456", "123456", a.getString(R.string.pwd_same) },
				// 后面的规则覆盖前面的
				{ "111111", "", "", a.getString(R.string.new_pwd_input) },
				{ "111111", "abc", "abd", a.getString(R.string.new_pwd_confirm_error) },
				{ "123456", "123456", "abd", a.getString(R.string.pwd_same) },
		};
		for (String[] c : cases) {
			type(a, c[0], c[1], c[2]);
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
			// No case may start the service.
			assertNull(shadowOf(app).getNextStartedService());
		}
	}
}
