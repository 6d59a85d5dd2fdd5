/*
 * Checks OLATimer's alarm scheduling through the AlarmManager shadow, and checks that
 * ThreadPoolUtil's setters change the shared executor already in use. Alarms started with the same
 * request code and intent are expected to replace one another, so exactly one is scheduled after
 * each start and none after cancel.
 */
package com.dalnozo.zxxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.IXTATIX.OLALib.OLATimer;
import com.IXTATIX.OLALib.ThreadPoolUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LibTimerTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshDevice();
	}

	@Test
	public void repeatAlarmsScheduledAndCancelled() {
		Context ctx = RuntimeEnvironment.getApplication();
		ShadowAlarmManager am = shadowOf(ctx.getSystemService(AlarmManager.class));
		OLATimer timer = new OLATimer(ctx);
		// RTC is accepted; 7 is refused, and the type stays RTC, as the scheduled alarm shows.
		assertTrue(timer.setAlarmType(AlarmManager.RTC));
		assertFalse(timer.setAlarmType(7));
		timer.setStartTime(5000);
		Intent tick = new Intent("zxxt.TICK");

		timer.startSetRepeatAlarm(60000, 9, tick);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = am.getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(AlarmManager.RTC, alarms.get(0).type);
		// The start time set above becomes the first trigger time.
		assertEquals(5000, alarms.get(0).triggerAtTime);
		assertEquals(60000, alarms.get(0).interval);

		// The same code 9 and intent make the inexact alarm replace the exact one instead of
		// adding a second.
		timer.startSetInexactRepeatAlarm(30000, 9, tick);
		alarms = am.getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(30000, alarms.get(0).interval);

		// Cancelling needs the same code and intent in order to match the scheduled alarm.
		timer.cancelAlarm(9, tick);
		assertTrue(am.getScheduledAlarms().isEmpty());
	}

	@Test
	public void threadPoolSettersSetTheRunningPool() throws Exception {
		// The static pool is read by reflection so the setters are checked against the running
		// executor rather than a new one.
		Field f = ThreadPoolUtil.class.getDeclaredField("threadPool");
		f.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
		// ThreadPoolExecutor refuses a core size larger than its maximum, so the maximum is raised
		// before the core size is set.
		ThreadPoolUtil.setMAX_POOL_SIZE(120);
		ThreadPoolUtil.setCore_POOL_SIZE(7);
		ThreadPoolUtil.setKEEP_ALIVE_TIME(30);
		assertEquals(7, pool.getCorePoolSize());
		assertEquals(120, pool.getMaximumPoolSize());
		// The keep-alive value of 30 is read back in seconds.
		assertEquals(30, pool.getKeepAliveTime(TimeUnit.SECONDS));
	}
}
