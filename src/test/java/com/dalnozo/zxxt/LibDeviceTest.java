/*
 * Exercises the device helpers against Robolectric shadows rather than hardware: posting and
 * cancelling notifications, taking and releasing wake and keyguard locks, vibration and sound-pool
 * playback, two-digit padding, and telephony look-ups that depend on the phone-state permission.
 * Each test starts from setUp's freshDevice and reads its results back from shadow objects. The
 * field helper reaches private or static state that has no getter.
 */
package com.dalnozo.zxxt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.IXTATIX.OLALib.OLASoundManager;
import com.dalnozo.zxxt.Common.GetSIMInfo;
import com.dalnozo.zxxt.Common.MyNotification;
import com.dalnozo.zxxt.Common.NumberHelper;
import com.dalnozo.zxxt.Common.WakeUpScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LibDeviceTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshDevice();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads a field declared on c itself, not an inherited one, by reflection; o is null for
	 * static fields.
	 */
	private static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void notificationPostedAndBothIdsCancelled() {
		Intent open = new Intent(app, LoginActivity.class);
		// Each notification uses its flag constant as its id, so both stay posted side by side and
		// the count below is 2.
		MyNotification.showNotification(app, "推送", "m", open, -1, MyNotification.PUSH_FLAG);
		MyNotification.showNotification(app, "t", "m", open, Notification.DEFAULT_SOUND, MyNotification.PHOTO_FLAG);
		ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
		assertEquals(2, nm.size());
		// Notifications are looked up by the flag that was passed as the id.
		Notification n = nm.getNotification(MyNotification.PUSH_FLAG);
		assertEquals("推送", shadowOf(n).getContentTitle().toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(Notification.DEFAULT_SOUND, nm.getNotification(MyNotification.PHOTO_FLAG).defaults);
		assertEquals(open.getComponent(), shadowOf(n.contentIntent).getSavedIntent().getComponent());
		// One call is expected to remove both ids, leaving nothing posted.
		MyNotification.cancelAllNotifycation(app);
		assertEquals(0, nm.size());
	}

	@Test
	public void wakeUpTakesAndReleasesLocks() throws Exception {
		WakeUpScreen.wakeUpScreen(app);
		PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
		// The keyguard lock is kept in a static field, hence the null target.
		KeyguardManager.KeyguardLock guard = (KeyguardManager.KeyguardLock) field(WakeUpScreen.class, null, "mKeyguardLock");
		ShadowKeyguardManager.ShadowKeyguardLock shadowGuard = Shadow.extract(guard);
		assertTrue(wake.isHeld());
		// While the screen is held awake the keyguard lock is disabled; releaseScreen is expected
		// to enable it again.
		assertFalse(shadowGuard.isEnabled());
		// a second wake-up lets go of the first lock
		WakeUpScreen.wakeUpScreen(app);
		PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
		assertFalse(wake.isHeld());
		assertTrue(second.isHeld());
		// releaseScreen lets go of the latest wake lock, since the first one was already released
		// by the second wake-up.
		WakeUpScreen.releaseScreen();
		assertFalse(second.isHeld());
		assertTrue(shadowGuard.isEnabled());
	}

	@Test
	public void soundManagerPlaysBell() throws Exception {
		OLASoundManager.getSoundManager(app).playSoundPool(1, R.raw.bell);
		// Vibration is checked straight away, while playback is polled with waitFor because it may
		// happen after playSoundPool returns.
		assertArrayEquals(new long[] {50, 400, 50, 400}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
		// The pool is read from a second getSoundManager call, so this relies on that call
		// returning the same instance that played the sound.
		ShadowSoundPool pool = shadowOf((SoundPool) field(OLASoundManager.class, OLASoundManager.getSoundManager(app), "soundPool"));
		assertTrue(AppTestSupport.waitFor(() -> pool.wasResourcePlayed(R.raw.bell)));
	}

	@Test
	public void numberHelperPadsToTwoDigits() {
		// A value below 10 gets one leading zero; a wider value such as 123 is returned whole, not
		// cut to two digits.
		assertEquals("07", NumberHelper.LeftPad_Tow_Zero(7));
		assertEquals("123", NumberHelper.LeftPad_Tow_Zero(123));
	}

	@Test
	public void simInfoAnswersFromTelephonyManager() {
		// An Activity is used because GetSIMInfo can request permissions from one, while the plain
		// application context cannot.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowTelephonyManager tm = shadowOf(act.getSystemService(TelephonyManager.class));
		tm.setLine1Number("1380000");
		tm.setDeviceId("860000000000001");
		tm.setSubscriberId("460001234567890");
		tm.setNetworkOperator("46000");
		tm.setNetworkOperatorName("CMCC");
		// made from a plain context (as the upload service does): no permission, no answer, no request
		assertEquals("", new GetSIMInfo((Context) app).getPhoneNo());
		GetSIMInfo sim = new GetSIMInfo(act);
		// no permission: asked for
		assertEquals("", sim.getPhoneNo());
		// The permission request is expected to carry request code 1009.
		assertEquals(1009, shadowOf(act).getLastRequestedPermission().requestCode);
		// The same sim object answers once the permission is granted, without being rebuilt, so
		// the permission is checked on each call.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals("1380000", sim.getPhoneNo());
		// The static getIMSI answers with the value set by setDeviceId, and the instance getmIMSI
		// answers with the one set by setSubscriberId.
		assertEquals("860000000000001", GetSIMInfo.getIMSI());
		assertEquals("460001234567890", sim.getmIMSI());
		assertEquals("46000", sim.getNetWorkOperator());
		assertEquals("CMCC", sim.getNetworkOperatorName());
	}
}
