/*
 * Checks MainActivity's tab bar, where each radio button selects the tab tagged with its string,
 * and its reaction to a refused-login broadcast. A toast is expected first, then a later return to
 * LoginActivity, and finally no thread left looping.
 */
package com.dalnozo.zxxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshDevice();
	}

	@Test
	public void radioButtonsSwitchTabs() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Buttons and tab tags are paired by index.
		int[] buttons = { R.id.main_userinfo, R.id.main_more, R.id.main_workdir };
		int[] tags = { R.string.self_info, R.string.more, R.string.workspace };
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			assertEquals(a.getString(tags[i]), a.getTabHost().getCurrentTabTag());
		}
	}

	// 自动登录时账号被拒：提示，五秒后回到登录界面，等待的线程随后结束
	@Test
	public void refusedLoginReturnsToLoginScreen() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// msgid -1 marks the refusal, and msg is the text expected in the toast.
		a.sendBroadcast(new Intent("com.dalnozo.CapScanp.service.ACTION_LOGIN").putExtra("msgid", -1).putExtra("msg", "密码错误"));
		// Idling the main looper delivers the broadcast before the toast is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(AppTestSupport.waitFor(() -> {
			// The return happens after a delay, so peek is used to leave the intent queued while
			// polling.
			Intent i = shadowOf(a).peekNextStartedActivity();
			return i != null && LoginActivity.class.getName().equals(i.getComponent().getClassName());
		}));
		// This confirms that the waiting thread has ended and no looper is still running.
		assertTrue(AppTestSupport.noLoopingThreads());
	}
}
