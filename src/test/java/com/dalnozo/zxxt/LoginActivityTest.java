/*
 * Drives the login screen end to end. It covers the start image giving way to the form and the
 * permission requests, then automatic login from saved credentials. It runs manual login through
 * OlaWorkService against the test server, against a refused connection, and against a gateway
 * returning HTML. It also stores the terminal config and shows a push notification from the login
 * answer, and it manages saved accounts. Helpers fill in and press the form, run the service the
 * activity asked for, deny permission requests and scan started activities. Network outcomes are
 * changed only by swapping the process-wide ProxySelector, which each test restores in a finally
 * block.
 */
package com.dalnozo.zxxt;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnozo.zxxt.Common.BitmapMark;
import com.dalnozo.zxxt.Common.MyNotification;
import com.dalnozo.zxxt.DataBase.TblUserInfoData;
import com.dalnozo.zxxt.PopActivity.PopDeleActivity;
import com.dalnozo.zxxt.Service.OlaWorkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private Application app;
	private SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.freshDevice();
		app = RuntimeEnvironment.getApplication();
		// The "account" preferences hold the saved credentials and the fields stored from a login
		// answer.
		sp = app.getSharedPreferences("account", 0);
	}

	/**
	 * setup() alone may still show the start image, so the form is awaited until the login button
	 * exists.
	 */
	private Activity form() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> a.findViewById(R.id.btn_login) != null));
		return a;
	}

	/** Types and presses login; returns the service the app asked for, or null. */
	private Intent login(Activity a, String account, String pwd) {
		((EditText) a.findViewById(R.id.account_et)).setText(account);
		((EditText) a.findViewById(R.id.pwd_et)).setText(pwd);
		a.findViewById(R.id.btn_login).performClick();
		// A null return means validation stopped the login before the service was asked for.
		return shadowOf(app).getNextStartedService();
	}

	/**
	 * Robolectric only records startService, so this builds OlaWorkService from the recorded
	 * intent and delivers one start command.
	 */
	private static void run(Intent service) {
		Robolectric.buildService(OlaWorkService.class, service).create().startCommand(0, 1);
	}

	/** The system answers the activity's next permission request, all denied; returns what it asked, or null. */
	private static String[] deny(Activity a) {
		// Launches that are not permission requests are consumed and skipped until one carries the
		// request-permissions names.
		for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null;) {
			String[] names = r.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
			if (names != null) {
				int[] denied = new int[names.length];
				Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
				shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent()
						.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
						.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied));
				return names;
			}
		}
		return null;
	}

	/**
	 * Consumes the started activities up to the first one for c, so a later call sees only
	 * launches after that one.
	 */
	private static boolean started(Activity a, Class<?> c) {
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startShowsLoginFormAfterStartImage() throws Exception {
		// create() 不处理主线程消息，启动图一定还在
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).create();
		LoginActivity activity = c.get();
		assertNotNull(activity.findViewById(R.id.img_start_page));
		c.start().resume().visible();
		assertTrue(AppTestSupport.waitFor(() -> activity.findViewById(R.id.btn_login) != null));
		// The loading overlay is hidden once the form is shown.
		assertEquals(View.GONE, activity.findViewById(R.id.fullscreen_loading_checklogin).getVisibility());
		// 整组权限答复后单独问一次电话权限；电话权限被拒绝后不再问
		assertTrue(deny(activity).length > 1);
		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, deny(activity));
		// Null means no further permission request is pending.
		assertNull(deny(activity));

		// 已保存账号密码：不显示登录表单，直接进入主界面，工作台再经服务验证一次
		sp.edit().putString("account_name", "driver01").putString("account_pwd", "123456").commit();
		Activity auto = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With saved credentials the activity finishes itself instead of showing the form.
		assertTrue(AppTestSupport.waitFor(auto::isFinishing));
		assertNull(auto.findViewById(R.id.btn_login));
		assertTrue(started(auto, MainActivity.class));
		// It is WorkDirActivity that asks the service to check the saved credentials, with flag 1.
		Robolectric.buildActivity(WorkDirActivity.class).setup();
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(1, check.getIntExtra("flag", 0));
		assertEquals("driver01", check.getStringExtra("account_name"));
		assertEquals("123456", check.getStringExtra("account_pwd"));
	}

	@Test
	public void manualLogin() throws Exception {
		Activity a = form();
		TextView msg = a.findViewById(R.id.tv_msg);
		assertNull(login(a, "", "123456"));
		assertEquals(app.getString(R.string.input_empty), ShadowToast.getTextOfLatestToast());
		// An empty password also stops the login before the service; only the empty-account toast
		// is checked.
		assertNull(login(a, "driver01", ""));
		// "#" counts as a special character, and the account is refused.
		assertNull(login(a, "driver#01", "123456"));
		assertEquals(app.getString(R.string.specialstring), ShadowToast.getTextOfLatestToast());

		// The wrong password reaches the service, the server's message ends up in tv_msg, and the
		// loading overlay is hidden again.
		run(login(a, "driver01", "bad"));
		assertTrue(AppTestSupport.waitFor(() -> "密码错误".equals(msg.getText().toString())));
		assertEquals(View.GONE, a.findViewById(R.id.fullscreen_loading_checklogin).getVisibility());

		// 没有可达的服务器：请求经一个已关闭的端口（代理）出去，连接被拒绝
		ProxySelector old = ProxySelector.getDefault();
		int closed;
		// Binding to port 0 and closing the socket leaves a port nothing listens on, so the proxy
		// connection is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", closed)));
		try {
			run(login(a, "driver01", "123456"));
			assertTrue(AppTestSupport.waitFor(() -> "网络连接失败".equals(msg.getText().toString())));
		} finally {
			ProxySelector.setDefault(old);
		}
		// 回答不是 JSON（路上的网关回了一个网页）：登录页同样得到结果
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", ex -> {
			// The request body is read fully before the reply is sent.
			ex.getRequestBody().readAllBytes();
			byte[] page = "<html>维护中</html>".getBytes(UTF_8);
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		gateway.start();
		ProxySelector.setDefault(ProxySelector.of(gateway.getAddress()));
		try {
			// The message is cleared so the wait cannot pass on the text left by the previous
			// failure.
			msg.setText("");
			run(login(a, "driver01", "123456"));
			assertTrue(AppTestSupport.waitFor(() -> "网络连接失败".equals(msg.getText().toString())));
		} finally {
			ProxySelector.setDefault(old);
			gateway.stop(0);
		}
		// Neither failed attempt stored a uid.
		assertEquals("", sp.getString("uid", ""));

		run(login(a, "driver01", "123456"));
		assertTrue(AppTestSupport.waitFor(a::isFinishing));
		assertTrue(started(a, MainActivity.class));
		assertEquals("1001", sp.getString("uid", ""));
		assertEquals("张师傅", sp.getString("uname", ""));
		assertEquals("driver01", sp.getString("account_name", ""));
		assertEquals(10, sp.getInt("acctid", 0));
		assertTrue(sp.getString("myURL", "").contains("/web/my.html"));
		// The stored sskey is expected to be 32 characters long.
		assertEquals(32, sp.getString("sskey", "").length());
		// A successful login is also saved to the user-info table under its account name.
		assertEquals("driver01", new TblUserInfoData(app).getUserInfo().get(0).get("account"));
	}

	// 登录回答中的终端配置（水印关闭）被保存；有推送消息的账号收到通知，点开是消息的页面
	@Test
	public void loginStoresTerminalConfigAndPushMessage() throws Exception {
		Bitmap bmp = Bitmap.createBitmap(500, 200, Bitmap.Config.ARGB_8888);
		ArrayList<String> params = new ArrayList<>(List.of("A1", "addr", "31.2", "121.4", "", ""));
		// With the default settings, markForArray returns a new, marked bitmap.
		assertNotSame(bmp, new BitmapMark(app).markForArray(bmp, params));
		// The server directory holds the terminal config the login answer is built from, so
		// editing the file changes the next answer.
		Path terminal = new File(AppTestSupport.server(), "terminal.properties").toPath();
		String shipped = Files.readString(terminal);
		try {
			Files.writeString(terminal, shipped.replace("\"Watermark\":true", "\"Watermark\":false"));
			AppTestSupport.login();
		} finally {
			// The shipped file is put back even if login fails, so other tests get the original
			// config.
			Files.writeString(terminal, shipped);
		}
		assertFalse(sp.getBoolean("Watermark", true));
		// With the watermark off, the same bitmap instance comes back unmarked.
		assertSame(bmp, new BitmapMark(app).markForArray(bmp, params));
		// driver01 没有推送消息，也就没有要显示的
		assertTrue(app.getSharedPreferences("notify_msg", 0).getAll().isEmpty());

		ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
		// The service is run directly, as an automatic-login check would be, for an account whose
		// answer carries a push message.
		run(new Intent(app, OlaWorkService.class).putExtra("flag", 1)
				.putExtra("account_name", "driver02").putExtra("account_pwd", "654321"));
		// A one-element array lets the lambda keep the notification it found.
		Notification[] n = {null};
		assertTrue(AppTestSupport.waitFor(() -> (n[0] = nm.getNotification(MyNotification.PUSH_FLAG)) != null
				&& "今晚22点起系统维护，请提前上传照片".equals(String.valueOf(shadowOf(n[0]).getContentText()))));
		Intent open = shadowOf(n[0].contentIntent).getSavedIntent();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		// The page URL is built from the zxxt.server system property.
		assertEquals(System.getProperty("zxxt.server") + "/web/my.html", open.getStringExtra("url"));
	}

	/**
	 * Searches depth-first for the first ListView in a view tree and returns null if there is
	 * none.
	 */
	private static ListView find(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = find(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	@Test
	public void savedAccountsAndHelp() throws Exception {
		TblUserInfoData db = new TblUserInfoData(app);
		db.insertData(1002, "driver02", "654321", "运单回传", "李师傅", "");
		db.insertData(1001, "driver01", "123456", "运单回传", "张师傅", "");
		Activity a = form();
		a.findViewById(R.id.tv_manage).performClick();
		ShadowWindowManagerImpl wm = Shadow.extract(a.getWindowManager());
		// The view last added to the window manager is the popup opened by tv_manage.
		ListView list = find(wm.getViews().get(wm.getViews().size() - 1));
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("driver02", ((TextView) row.findViewById(R.id.tv_account)).getText().toString());
		// Deleting row 1, which is driver02, removes it from both the adapter and the table,
		// leaving uid 1001.
		row.findViewById(R.id.btn_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, db.getUserInfo().size());
		assertEquals(1001, db.getUserInfo().get(0).get("uid"));

		// Clicking the remaining row copies its account and password into the form.
		list.performItemClick(null, 0, 0);
		assertEquals("driver01", ((EditText) a.findViewById(R.id.account_et)).getText().toString());
		assertEquals("123456", ((EditText) a.findViewById(R.id.pwd_et)).getText().toString());

		a.findViewById(R.id.tv_help).performClick();
		Intent help = shadowOf(a).getNextStartedActivityForResult().intent;
		// Other launches for a result may come first, so the loop skips ahead to the
		// PopDeleActivity intent.
		while (!help.getComponent().getClassName().equals(PopDeleActivity.class.getName())) {
			help = shadowOf(a).getNextStartedActivityForResult().intent;
		}
		Activity pop = Robolectric.buildActivity(PopDeleActivity.class, help).setup().get();
		assertEquals(app.getString(R.string.help_tips),
				((TextView) pop.findViewById(R.id.tv_tips)).getText().toString());
	}
}
