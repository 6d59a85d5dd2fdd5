/*
 * Tests how traffic is recorded into tblnetcounter and the sums that TblNetCounter reads back.
 * Counters is a Robolectric shadow of TrafficStats. It answers the per-uid byte counts from its
 * static fields, but only for uid 10077. TrafficStatsActivityTest uses it as well, along with net
 * and table. row both inserts each test row into the database and keeps it in rows, so that sum
 * can compute the expected totals in Java, which each count method is compared with.
 */
package com.dalnozo.zxxt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import com.IXTATIX.OLA.Common.OLADate;
import com.dalnozo.zxxt.Common.OlaSharePreference;
import com.dalnozo.zxxt.Common.OlaTrafficStats;
import com.dalnozo.zxxt.DataBase.DBhelper;
import com.dalnozo.zxxt.DataBase.TblNetCounter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficStatsTest.Counters.class)
public class TrafficStatsTest {

	/** The device's byte counters of the app's uid (Robolectric's own answer none). */
	@Implements(TrafficStats.class)
	public static class Counters extends ShadowTrafficStats {
		static int uid = 10077;
		static long rx, tx;

		@Implementation
		protected static long getUidRxBytes(int u) {
			// Other uids get -1, so only the uid saved as APP_UID yields counts.
			return u == uid ? rx : -1;
		}

		@Implementation
		protected static long getUidTxBytes(int u) {
			return u == uid ? tx : -1;
		}
	}

	private Application app;
	private final List<Object[]> rows = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshDevice();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Makes the given ConnectivityManager network type the active, connected network.
	 */
	static void net(Context c, int type) {
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
	}

	/** tblnetcounter as "net_style,type,upOrdown,flow_value" rows. */
	static String table(Context c) {
		StringBuilder b = new StringBuilder();
		try (SQLiteDatabase db = new DBhelper(c).getReadableDatabase();
				Cursor cs = db.rawQuery("select net_style,type,upOrdown,flow_value from tblnetcounter order by _id", null)) {
			while (cs.moveToNext()) {
				b.append(cs.getString(0) + "," + cs.getInt(1) + "," + cs.getInt(2) + "," + cs.getLong(3) + ";");
			}
		}
		return b.toString();
	}

	private void row(String style, int type, long value, String date) {
		// The date text is stored as given, and the upOrdown column is always 0.
		rows.add(new Object[] {style, type, value, date});
		try (SQLiteDatabase db = new DBhelper(app).getWritableDatabase()) {
			db.execSQL("insert into tblnetcounter(net_style,type,upOrdown,flow_value,date) values(?,?,0,?,?)",
					new Object[] {style, type, value, date});
		}
	}

	/**
	 * Adds the values of rows whose network and type match and whose date starts with prefix. A
	 * day prefix gives that day's rows, and a yyyy-MM prefix gives the whole month.
	 */
	private long sum(String style, int type, String prefix) {
		long s = 0;
		for (Object[] r : rows) {
			// r[1] holds an Integer, so equals matches the autoboxed int type.
			if (r[0].equals(style) && r[1].equals(type) && ((String) r[3]).startsWith(prefix)) {
				s += (Long) r[2];
			}
		}
		return s;
	}

	@Test
	public void deltasGoToTheNetworkAndMoveTheBaselines() {
		OlaSharePreference sp = OlaSharePreference.getOlaSharePreference(app);
		// With baselines of 1000 received and 100 sent and counters of 1500 and 100, the first
		// save records the 500-byte download delta. The second save, after tx rises to 160,
		// records the 60-byte upload delta.
		sp.editInt("APP_UID", Counters.uid);
		sp.editLong("download_last_data", 1000);
		sp.editLong("upload_last_data", 100);
		OlaTrafficStats stats = new OlaTrafficStats(app);
		net(app, ConnectivityManager.TYPE_WIFI);
		Counters.rx = 1500;
		Counters.tx = 100;
		// The argument chooses the network named in the row, 0 for GPRS and 1 for wifi, even
		// though wifi is active. A zero delta adds no row, so each save leaves one row.
		stats.saveTrafficStats(0);
		Counters.tx = 160;
		stats.saveTrafficStats(1);
		// Downloads are stored with upOrdown 1 and uploads with 0.
		assertEquals("GPRS,0,1,500;wifi,0,0,60;", table(app));
		assertEquals(1500, sp.getSPLong("download_last_data"));
		assertEquals(160, sp.getSPLong("upload_last_data"));
		// The network of the last save is kept as last_netId.
		assertEquals(1, sp.getSPInt("last_netId"));
		// counters below the baselines (after a reboot) and no network: nothing counted, baselines stay
		Counters.rx = 200;
		Counters.tx = 10;
		// rx 200 falls below the 1500 baseline. The later rx of 1600 exceeds it by 100, but with
		// network -1 that save writes nothing either.
		stats.saveTrafficStats(0);
		Counters.rx = 1600;
		stats.saveTrafficStats(-1);
		assertEquals("GPRS,0,1,500;wifi,0,0,60;", table(app));
		assertEquals(1500, sp.getSPLong("download_last_data"));
		assertEquals(160, sp.getSPLong("upload_last_data"));
	}

	@Test
	public void dayAndMonthRangesTakeTheirBoundsAndKinds() {
		String today = OLADate.getCurrentDate(null);
		String yesterday = OLADate.getDateYesterday();
		String month = today.substring(0, 7);
		// Each value is a distinct power of two, so any sum shows exactly which rows a count
		// included. The rows sit on the first and last second of each day.
		row("GPRS", 0, 1, today + " 00:00:00");
		row("GPRS", 0, 2, today + " 23:59:59");
		row("GPRS", 1, 4, today + " 12:00:00");
		row("wifi", 0, 8, today + " 12:00:00");
		row("wifi", 1, 16, today + " 23:59:59");
		row("GPRS", 0, 32, yesterday + " 23:59:59");
		row("GPRS", 1, 64, yesterday + " 00:00:00");
		row("wifi", 0, 128, yesterday + " 00:00:00");
		row("wifi", 1, 256, yesterday + " 23:59:59");
		// The first and last moments of this month must count, while the end of the previous month
		// and the start of the next must not.
		row("GPRS", 0, 512, OLADate.getMinMonthDate(today, 0));
		row("wifi", 1, 1024, OLADate.getMaxMonthDate(today, 0));
		row("GPRS", 0, 2048, OLADate.getMaxMonthDate(today, -1));
		row("wifi", 0, 4096, OLADate.getMinMonthDate(today, 1));
		TblNetCounter t = TblNetCounter.instance(app);
		assertEquals(sum("GPRS", 0, today), t.countTodayGPRSData());
		assertEquals(sum("GPRS", 1, today), t.countTodayGPRSImgData());
		assertEquals(sum("wifi", 0, today), t.countTodayWIFIData());
		assertEquals(sum("wifi", 1, today), t.countTodayWIFIImgData());
		assertEquals(sum("GPRS", 0, yesterday), t.countYesterdayGPRSData());
		assertEquals(sum("GPRS", 1, yesterday), t.countYesterdayGPRSImgData());
		assertEquals(sum("wifi", 0, yesterday), t.countYesterdayWIFIData());
		assertEquals(sum("wifi", 1, yesterday), t.countYesterdayImgWifiData());
		assertEquals(sum("GPRS", 0, month), t.countMonthGPRSData());
		assertEquals(sum("GPRS", 1, month), t.countMonthGPRSImgData());
		assertEquals(sum("wifi", 0, month), t.countMonthWIFIData());
		assertEquals(sum("wifi", 1, month), t.countMonthWIFIImgData());
	}

	@Test
	public void customRangeHoldsBothWholeDays() {
		// February 29 to March 1 of a leap year must include both whole days and nothing of the
		// days around them: 2 + 4 = 6 for GPRS type 0, while 1 and 8 lie outside.
		row("GPRS", 0, 1, "2024-02-28 23:59:59");
		row("GPRS", 0, 2, "2024-02-29 00:00:00");
		row("GPRS", 0, 4, "2024-03-01 23:59:59");
		row("GPRS", 0, 8, "2024-03-02 00:00:00");
		row("GPRS", 1, 16, "2024-03-01 10:00:00");
		row("wifi", 0, 32, "2024-02-29 10:00:00");
		TblNetCounter t = TblNetCounter.instance(app);
		assertEquals(6, t.countCustomDateGPRSData("2024-02-29", "2024-03-01"));
		assertEquals(16, t.countCustomDateGPRSImgData("2024-02-29", "2024-03-01"));
		assertEquals(32, t.countCustomDateWIFIData("2024-02-29", "2024-03-01"));
		assertEquals(0, t.countCustomDateWIFIImgData("2024-02-29", "2024-03-01"));
		// A one-day range covers just that day, so only the 4 counts.
		assertEquals(4, t.countCustomDateGPRSData("2024-03-01", "2024-03-01"));
	}
}
