/*
 * Tests the traffic statistics screen, with TrafficStats answered by the Counters shadow from
 * TrafficStatsTest. The first test seeds tblnetcounter and the saved baselines, opens the screen,
 * and then checks its table, the custom range search and the reset. The second test calls the
 * private byte formatter by reflection over a list of sizes. The helpers text, cell and pick read
 * views of the field activity, so it must be set before they are used.
 */
package com.dalnozo.zxxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.TextView;

import com.IXTATIX.OLA.Common.OLADate;
import com.dalnozo.zxxt.Common.OlaSharePreference;
import com.dalnozo.zxxt.DataBase.DBhelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficStatsTest.Counters.class)
public class TrafficStatsActivityTest {

	private TrafficStatsActivity activity;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshDevice();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String cell(int row, String key) {
		Adapter a = ((android.widget.ListView) activity.findViewById(R.id.myListView)).getAdapter();
		// Each list row is a map from a column key to the formatted string shown in that cell.
		return (String) ((Map<?, ?>) a.getItem(row)).get(key);
	}

	/** The user picks a day in the date dialog behind the button. */
	private void pick(int button, String day) {
		activity.findViewById(button).performClick();
		// The click shows a DatePickerDialog as the latest dialog. updateDate takes a zero-based
		// month, hence the minus one.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String[] p = day.split("-");
		d.updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets any work posted by the date choice finish before the next
		// step.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTodayYesterdayMonthSearchesAndClears() throws Exception {
		String today = OLADate.getCurrentDate(null);
		String yesterday = OLADate.getDateYesterday();
		// Yesterday's wifi rows count toward this month only when yesterday falls in the same
		// month, so not on the first day of a month.
		boolean sameMonth = yesterday.startsWith(today.substring(0, 7));
		try (SQLiteDatabase db = new DBhelper(RuntimeEnvironment.getApplication()).getWritableDatabase()) {
			// Every row stores upOrdown 0. The type 1 rows feed the img cells, as the checks below
			// show.
			String sql = "insert into tblnetcounter(net_style,type,upOrdown,flow_value,date) values(?,?,0,?,?)";
			db.execSQL(sql, new Object[] {"GPRS", 1, 1024, today + " 00:00:01"});
			db.execSQL(sql, new Object[] {"wifi", 0, 3 * 1048576, yesterday + " 12:00:00"});
			db.execSQL(sql, new Object[] {"wifi", 1, 1048576, yesterday + " 12:00:00"});
			// This oldest row lies far outside every range and sets the earliest day shown in
			// date_from.
			db.execSQL(sql, new Object[] {"GPRS", 0, 999, "2000-01-01 12:00:00"});
		}
		// the app's own traffic since the baselines is saved as mobile data on opening
		OlaSharePreference sp = OlaSharePreference.getOlaSharePreference(RuntimeEnvironment.getApplication());
		// With both baselines at 0 and counters of 3000 received and 72 sent, opening the screen
		// saves 3072 bytes, which is 3KB, as mobile traffic because the active network is mobile.
		sp.editInt("APP_UID", TrafficStatsTest.Counters.uid);
		sp.editLong("download_last_data", 0);
		sp.editLong("upload_last_data", 0);
		TrafficStatsTest.Counters.rx = 3000;
		TrafficStatsTest.Counters.tx = 72;
		TrafficStatsTest.net(RuntimeEnvironment.getApplication(), android.net.ConnectivityManager.TYPE_MOBILE);
		activity = Robolectric.buildActivity(TrafficStatsActivity.class).setup().get();
		// The screen loads in the background, so date_from showing the oldest day marks the load
		// as finished.
		assertTrue(AppTestSupport.waitFor(() -> text(R.id.date_from).contains("2000-01-01")));
		assertTrue(AppTestSupport.noLoopingThreads());
		assertEquals(activity.getString(R.string.mobile_net), cell(0, "net_style"));
		// Today's mobile total is the saved 3072 bytes of type 0. The img cell is the 1024-byte
		// type 1 row, and the other cell is total minus img, which gives 2KB.
		assertEquals("1KB", cell(0, "today_img"));
		assertEquals("2KB", cell(0, "today_other"));
		assertEquals("3KB", cell(0, "today_total"));
		assertEquals("0", cell(0, "yesterday_total"));
		assertEquals("3KB", cell(0, "month_total"));
		assertEquals(activity.getString(R.string.wifi), cell(1, "net_style"));
		// Yesterday's wifi total is the 3MB type 0 row, so the other cell is 3MB minus the 1MB
		// image row.
		assertEquals("1MB", cell(1, "yesterday_img"));
		assertEquals("2MB", cell(1, "yesterday_other"));
		assertEquals("3MB", cell(1, "yesterday_total"));
		assertEquals("0", cell(1, "today_total"));
		assertEquals(sameMonth ? "3MB" : "0", cell(1, "month_total"));

		// Starting from yesterday and leaving the end date as it was takes both networks' rows.
		// The img fields show only the type 1 part.
		pick(R.id.btn_start_time, yesterday);
		activity.findViewById(R.id.btn_search).performClick();
		assertEquals("3KB", text(R.id.tv_search_gprs));
		assertEquals("1KB", text(R.id.tv_img_gprs));
		assertEquals("3MB", text(R.id.tv_search_wifi));
		assertEquals("1MB", text(R.id.tv_img_wifi));
		// An end date before the start is refused with the endMax toast, and the earlier results
		// stay shown.
		pick(R.id.btn_start_time, "2000-01-01");
		pick(R.id.btn_end_time, "1999-12-31");
		activity.findViewById(R.id.btn_search).performClick();
		assertEquals(activity.getString(R.string.endMax), ShadowToast.getTextOfLatestToast());
		assertEquals("3KB", text(R.id.tv_search_gprs));
		assertEquals("3MB", text(R.id.tv_search_wifi));

		// Refresh empties tblnetcounter, zeroes the checked cells and moves the baselines to the
		// current counters, so the 3072 bytes are not counted again.
		activity.findViewById(R.id.tv_refresh).performClick();
		assertEquals("", TrafficStatsTest.table(activity));
		for (int row = 0; row < 2; row++) {
			for (String k : new String[] {"today_total", "yesterday_total", "month_total", "month_img"}) {
				assertEquals("0", cell(row, k));
			}
		}
		assertEquals(3000, sp.getSPLong("download_last_data"));
		assertEquals(72, sp.getSPLong("upload_last_data"));
	}

	@Test
	public void bytesShowAsByteKbMbOrGb() throws Exception {
		activity = Robolectric.buildActivity(TrafficStatsActivity.class).setup().get();
		// ByteChageForMb is private, so it is reached by reflection. Negative and zero sizes print
		// 0 and sizes below 1024 print bytes. Each further unit divides by 1024; whole results
		// carry no decimals (1024 gives 1KB), while 1536 gives 1.5KB.
		Method f = TrafficStatsActivity.class.getDeclaredMethod("ByteChageForMb", long.class);
		f.setAccessible(true);
		long[] in = {-5, 0, 1, 1023, 1024, 1536, 1048576, 1572864, 1073741824, 5368709120L};
		String[] out = {"0", "0", "1byte", "1023byte", "1KB", "1.5KB", "1MB", "1.5MB", "1GB", "5GB"};
		for (int i = 0; i < in.length; i++) {
			assertEquals(out[i], f.invoke(activity, in[i]));
		}
	}
}
