/*
 * Sends system broadcasts to the manifest's receiver under Robolectric, with the traffic counters
 * and network type supplied by TrafficStatsTest helpers. The single test walks boot, a network
 * change and shutdown in that order. It checks that boot starts LoginActivity in a new task and
 * records the network id. It checks that the later broadcasts write traffic rows to the table and
 * move the stored baselines.
 */
package com.dalnozo.zxxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dalnozo.zxxt.Common.OlaSharePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficStatsTest.Counters.class)
public class CommandReceiverTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshDevice();
		app = RuntimeEnvironment.getApplication();
	}

	/** The system sends the broadcast; the manifest's receiver takes it. */
	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		// Idling the main looper lets the receiver run before the assertions read its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootOpensLoginShutdownAndNetworkChangeSaveTraffic() {
		OlaSharePreference sp = OlaSharePreference.getOlaSharePreference(app);
		TrafficStatsTest.net(app, ConnectivityManager.TYPE_WIFI);
		send(Intent.ACTION_BOOT_COMPLETED);
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(1, sp.getSPInt("last_netId"));

		// Zero baselines make the whole counter values count as new traffic.
		sp.editInt("APP_UID", TrafficStatsTest.Counters.uid);
		sp.editLong("download_last_data", 0);
		sp.editLong("upload_last_data", 0);
		TrafficStatsTest.Counters.rx = 700;
		TrafficStatsTest.Counters.tx = 300;
		// the traffic so far ran on Wi-Fi, the network now is mobile
		TrafficStatsTest.net(app, ConnectivityManager.TYPE_MOBILE);
		send("android.net.conn.CONNECTIVITY_CHANGE");
		// Traffic is charged to Wi-Fi, the network recorded before the change: 700 received bytes
		// in a row ending 1 and 300 sent bytes in a row ending 0. The baselines move up to the
		// counters, and last_netId becomes 0 for mobile.
		assertEquals("wifi,0,1,700;wifi,0,0,300;", TrafficStatsTest.table(app));
		assertEquals(700, sp.getSPLong("download_last_data"));
		assertEquals(300, sp.getSPLong("upload_last_data"));
		assertEquals(0, sp.getSPInt("last_netId"));

		TrafficStatsTest.Counters.rx = 1000;
		send(Intent.ACTION_SHUTDOWN);
		// Only rx moved, from 700 to 1000, so shutdown adds one received row of 300 on the mobile
		// network and resets both baselines to 0.
		assertEquals("wifi,0,1,700;wifi,0,0,300;GPRS,0,1,300;", TrafficStatsTest.table(app));
		assertEquals(0, sp.getSPLong("download_last_data"));
		assertEquals(0, sp.getSPLong("upload_last_data"));
	}
}
