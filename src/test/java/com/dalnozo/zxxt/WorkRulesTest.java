/*
 * Checks the rules the workbench rests on, each against stored data and without the workbench
 * screen: the age window for a location fix when a photo is taken, and which queue rows upload
 * drops and how they are named. It also covers the database upgrade for photo rows, how reused
 * queue rows are drawn, photo compression and a failed shot, VIN similarity ratios, OLADate
 * differences, and replacement of photo rows by order number. setUp stores uid 1001 so the tables
 * and the ImageThread code work for that user.
 */
package com.dalnozo.zxxt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.IXTATIX.OLA.Common.OLADate;
import com.IXTATIX.OLALib.OLAImageProc;
import com.dalnozo.zxxt.Adapter.ImgListAdapter;
import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.Common.ImageThread;
import com.dalnozo.zxxt.Common.OlaApplication;
import com.dalnozo.zxxt.DataBase.TblImgControl;
import com.dalnozo.zxxt.DataBase.TblLocData;
import com.dalnozo.zxxt.DataBase.TblOrderData;
import com.dalnozo.zxxt.Service.OLAUploadImg;
import com.ym.cc.vin.activity.GetCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/** 工作台所依的规则：定位时效、上传跳过、VIN 相似度、日期差、按单号替换 */
@RunWith(RobolectricTestRunner.class)
public class WorkRulesTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshDevice();
		// 如真机：没有或读不出的图片文件解码为 null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		app = RuntimeEnvironment.getApplication();
		// The queue helpers and rows() look up user 1001, so the stored uid has to match.
		app.getSharedPreferences("account", 0).edit().putString("uid", "1001").commit();
	}

	private static String ago(int seconds) {
		// A negative count gives a time in the future; the long multiplier keeps the millisecond
		// offset from overflowing int.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - seconds * 1000L));
	}

	private static Object[] row(String orderno, String img, String time, String lat) {
		// Positional values for TblImgControl.addimg: the thumbnail name is the image name with an
		// l in front, time fills both date slots, and lon is fixed.
		return new Object[] {"1001", orderno, "", img, "l" + img, time, "121.47", lat, "", "", "", "", "", 2, 1, 0, "", time};
	}

	private static void photo(String path) {
		File f = new File(path);
		// Writes a small real bitmap so decoding the file succeeds.
		OLAImageProc.SaveImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), f.getParent(), f.getName());
	}

	private ArrayList<HashMap<String, Object>> rows() {
		return new TblImgControl(app).findByUid("1001");
	}

	// ImageThread 只接受 0 到 900 秒内的定位，经纬度为空或 4.9E-324 视为没有定位
	@Test
	public void imageThreadTakesOnlyFixWithin900Seconds() throws Exception {
		List<String> got = new ArrayList<>();
		// Each message the thread sends is recorded as what:value once the main looper runs it.
		Handler h = new Handler(Looper.getMainLooper(), m -> got.add(m.what + ":" + m.getData().getString("value")));
		new TblOrderData(app).addOrderData("E1", "", 0, 2);
		// First run: order E1 exists but there is no picture file, so it reports getpic_fail.
		new ImageThread(app, h).run();
		photo(CommonValue.IMG_PATH);
		new ImageThread(app, h).run();
		TblLocData loc = new TblLocData(app);
		// A latitude of 4.9E-324 counts as no fix, like an empty one.
		loc.addLocData("4.9E-324", "121.47", "", "", "", "", "", ago(0));
		new ImageThread(app, h).run();
		String old = ago(901);
		loc.addLocData("31.23", "121.47", "", "", "", "", "", old);
		// A fix 901 seconds old is refused, and its time is named in the message.
		new ImageThread(app, h).run();
		loc.addLocData("31.23", "121.47", "", "", "", "", "", ago(-60));
		// A fix dated 60 seconds ahead is refused as well, so negative ages fail too.
		new ImageThread(app, h).run();
		assertEquals(0, rows().size());
		loc.addLocData("31.23", "121.47", "", "", "", "", "", ago(899));
		// 899 seconds is within the window: message 12 is sent with no value and the row for E1 is
		// stored.
		new ImageThread(app, h).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, got.size());
		assertEquals("13:" + app.getString(R.string.getpic_fail), got.get(0));
		assertEquals("13:" + app.getString(R.string.noLoc), got.get(1));
		assertEquals("13:" + app.getString(R.string.noLoc), got.get(2));
		assertEquals("13:系统最后一次定位时间为" + old + ",请尝试重新定位后再进行操作！", got.get(3));
		assertTrue(got.get(4).startsWith("13:系统最后一次定位时间为"));
		assertEquals("12:null", got.get(5));
		assertEquals(1, rows().size());
		assertEquals("E1", rows().get(0).get("orderno"));
	}

	// 上传时没有图片、没有位置、不是当天的记录被删掉，并按类列在结果里
	@Test
	public void uploadDropsInvalidRowsAndNamesThem() throws Exception {
		AppTestSupport.server();
		String now = ago(0);
		photo(CommonValue.IMG_FILE_PATH + "p.jpg");
		TblImgControl t = new TblImgControl(app);
		t.addimg(row("F1", "none.jpg", now, "31.23"));
		t.addimg(row("N1", "p.jpg", now, ""));
		// Yesterday just before midnight is still a different day, so this row counts as expired.
		t.addimg(row("T1", "p.jpg", OLADate.getDateYesterday() + " 23:59:59", "31.23"));
		t.addimg(row("N2", "p.jpg", now, "4.9E-324"));
		Robolectric.buildService(OLAUploadImg.class, new Intent(app, OLAUploadImg.class)).create().startCommand(0, 1);
		// 服务在自己的工作线程里处理
		Intent[] finish = {null};
		assertTrue(AppTestSupport.waitFor(() -> {
			// The whole broadcast list is scanned on each poll, and the last finish broadcast is
			// kept.
			for (Intent b : shadowOf(app).getBroadcastIntents()) {
				if (CommonValue.UPLOAD_IMG_FINISH.equals(b.getAction())) {
					finish[0] = b;
				}
			}
			return finish[0] != null;
		}));
		Intent done = finish[0];
		// Orders are grouped by reason: F1 for a missing file, T1 expired, N1 and N2 for no
		// location.
		assertEquals("完成上传，其中--F1,找不到图片;--T1,已过期;--N1,N2,无位置，均已自动清理！", done.getStringExtra("msg"));
		assertEquals(0, rows().size());
		// The uploading flag is cleared even when every row was dropped.
		assertFalse(((OlaApplication) app).isUploading);
		// The server has no files for these orders, or no photos folder at all.
		assertFalse(new File(AppTestSupport.server(), "received/photos").exists()
				&& new File(AppTestSupport.server(), "received/photos").list((d, n) -> n.matches("1001_[FNT][12]_.*")).length > 0);
	}

	// 版本 11 的数据库（图片表还没有 lasttime）升级后照样记录照片
	@Test
	public void olderDatabaseIsUpgradedForPhotoRows() {
		// The try block closes the hand-built version 11 database before TblImgControl opens it
		// and upgrades it.
		try (SQLiteDatabase db = app.openOrCreateDatabase("OLA.db", 0, null)) {
			db.execSQL("CREATE TABLE tblimgdata(_id integer primary key autoincrement, uid interger not null,"
					+ " ordernum varchar(32) not null, phonenum varchar(32) not null, photodata text,"
					+ " imagename varchar(60) not null, uploadtime varchar(32), extra_data varchar(32),"
					+ " lontitude varchar(32), latitude varchar(32), province varchar(32), city varchar(20),"
					+ " district varchar(20), street varchar(20), addr varchar(20), stype int(2) not null,"
					+ " listnum int(10), numtype int(2))");
			db.execSQL("CREATE TABLE tbllocdata(_id integer primary key autoincrement, lat varchar(20))");
			db.setVersion(11);
		}
		String now = ago(0);
		assertTrue(new TblImgControl(app).addimg(row("U1", "u.jpg", now, "31.23")));
		// lasttime is stored and read back, so the upgrade added the column.
		assertEquals(now, rows().get(0).get("lasttime"));
	}

	// 队列里复用的行显示它自己的状态：进度、文字颜色和图片
	@Test
	public void reusedQueueRowShowsItsOwnState() {
		photo(CommonValue.IMG_FILE_PATH + "s.jpg");
		ArrayList<HashMap<String, Object>> l = new ArrayList<>();
		// Each pair is a thumbnail name and a progress value; only the first row has a thumbnail
		// on disk.
		Object[][] states = {{"s.jpg", -1}, {"", -6}, {"", 0}, {"", 50}, {"", 101}};
		for (Object[] st : states) {
			HashMap<String, Object> m = new HashMap<>();
			m.put("showImg", st[0]);
			m.put("orderno", "R" + st[1]);
			m.put("progress", st[1]);
			l.add(m);
		}
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		ImgListAdapter adapter = new ImgListAdapter(act, l, (position, id) -> {
		});
		View row = adapter.getView(0, null, null);
		assertTrue(row.findViewById(R.id.imgshow).getBackground() instanceof BitmapDrawable);
		for (int i = 1; i < states.length; i++) {
			// Passing the previous view in has the adapter reuse it, so anything left over from an
			// earlier row would show.
			row = adapter.getView(i, row, null);
			for (int id : new int[] {R.id.progressbar, R.id.tv_pro, R.id.tv_status}) {
				assertEquals(i + ":" + id, View.VISIBLE, row.findViewById(id).getVisibility());
			}
			assertFalse(row.findViewById(R.id.imgshow).getBackground() instanceof BitmapDrawable);
			int color = ((TextView) row.findViewById(R.id.tv_status)).getCurrentTextColor();
			// Only progress -6 turns the status text red; 0, 50 and 101 draw it in black.
			assertEquals(i == 1 ? Color.RED : act.getResources().getColor(R.color.black), color);
		}
	}

	// 细节多的大照片压到质量 0 仍超过 100KB：停在 0 交出结果；相机报拍照失败时快门可再按
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoCompressionStopsAtQualityZeroAndFailedShotFreesShutter() throws Exception {
		int w = 2000, h = 1500;
		int[] px = new int[w * h];
		Random r = new Random(1);
		for (int i = 0; i < px.length; i++) {
			// Random black and white pixels from a fixed seed compress poorly, so even quality 0
			// stays above 100 KB.
			px[i] = r.nextBoolean() ? Color.WHITE : Color.BLACK;
		}
		Bitmap busy = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
		OLAUploadImg upload = Robolectric.buildService(OLAUploadImg.class).create().get();
		assertTrue(upload.compressImage(busy).length > 100 * 1024);
		GetCameraActivity cam = Robolectric.buildActivity(GetCameraActivity.class).setup().get();
		// Both compressors return bytes instead of looping past quality 0.
		assertTrue(cam.compressImage(busy).length > 100 * 1024);

		View shutter = cam.findViewById(R.id.camera_shutter);
		shutter.setEnabled(false);
		Field handler = GetCameraActivity.class.getDeclaredField("mHandler");
		handler.setAccessible(true);
		((Handler) handler.get(cam)).sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("拍照失败", ShadowToast.getTextOfLatestToast());
		// After the failure toast the shutter is enabled again.
		assertTrue(shutter.isEnabled());
	}

	// VIN 相似度：不分大小写的编辑距离除以较长的长度
	@Test
	public void similarityRatioIsEditDistanceOverLongerLength() {
		WorkDirActivity w = new WorkDirActivity();
		assertEquals(1f, w.getSimilarityRatio("LSVAM4187C2184847", "lsvam4187c2184847"), 0);
		// One differing character in 17: 1 - 1/17 = 16/17.
		assertEquals(16f / 17, w.getSimilarityRatio("LSVAM4187C2184847", "LSVAM4187C2184848"), 1e-6);
		// One insertion over a longer length of 5 gives 0.8, in either order.
		assertEquals(0.8f, w.getSimilarityRatio("ABCD", "ABCDE"), 1e-6);
		assertEquals(0.8f, w.getSimilarityRatio("ABCDE", "ABCD"), 1e-6);
		// Two substitutions over length 2 give 0.
		assertEquals(0f, w.getSimilarityRatio("AB", "BA"), 0);
		// An empty string against three characters: distance 3 over 3, ratio 0.
		assertEquals(0f, w.getSimilarityRatio("", "ABC"), 0);
	}

	// OLADate：diff 为秒数（无法解析为 -1），DateDiffer 为日历天数
	@Test
	public void dateDifferencesInSecondsAndCalendarDays() {
		// diff is first minus second in seconds; across midnight after a leap day it is 20.
		assertEquals(20, OLADate.diff("2024-03-01 00:00:10", "2024-02-29 23:59:50"));
		assertEquals(-20, OLADate.diff("2024-02-29 23:59:50", "2024-03-01 00:00:10"));
		// A date without a time is read as midnight, 60 seconds after 23:59.
		assertEquals(60, OLADate.diff("2024-01-02", "2024-01-01 23:59:00"));
		// An unparsable time returns -1.
		assertEquals(-1, OLADate.diff(ago(0), ""));
		// DateDiffer counts calendar days, so two seconds across midnight make 1.
		assertEquals(1, OLADate.DateDiffer("2024-02-29 23:59:59", "2024-03-01 00:00:01", 0L, 1));
		assertEquals(0, OLADate.DateDiffer("2024-03-01 00:00:00", "2024-03-01 23:59:59", 0L, 1));
		// A leap year between the two dates gives 366 days.
		assertEquals(366, OLADate.DateDiffer("2024-01-01 12:00:00", "2025-01-01 08:00:00", 0L, 1));
		// Unparsable input returns the supplied default, 7.
		assertEquals(7, OLADate.DateDiffer("x", null, 7L, 1));
		// A null second date means today: midnight today is 0 days away, and yesterday's last
		// second is 1.
		assertEquals(0, OLADate.DateDiffer(OLADate.getCurrentDate(null) + " 00:00:00", null, 7L, 1));
		assertEquals(1, OLADate.DateDiffer(OLADate.getDateYesterday() + " 23:59:59", null, 7L, 1));
	}

	// TblImgControl.addimg 按单号替换，删除只删该单号
	@Test
	public void imgRowsAreReplacedByOrderNumber() {
		TblImgControl t = new TblImgControl(app);
		assertTrue(t.addimg(row("A1", "a.jpg", ago(0), "31.23")));
		assertTrue(t.addimg(row("B1", "b.jpg", ago(0), "31.23")));
		// A second row for A1 replaces the first instead of adding one.
		assertTrue(t.addimg(row("A1", "c.jpg", ago(0), "31.24")));
		ArrayList<HashMap<String, Object>> r = rows();
		assertEquals(2, r.size());
		assertEquals("B1", r.get(0).get("orderno"));
		// The replacing row comes after B1 and carries the new image, thumbnail and latitude.
		assertEquals("c.jpg", r.get(1).get("imgStr"));
		assertEquals("lc.jpg", r.get(1).get("showImg"));
		assertEquals("31.24", r.get(1).get("lat"));
		assertEquals(2, t.count("1001", 0));
		// Deleting by order number removes only A1 and leaves B1.
		assertTrue(t.deletByOrderno("A1"));
		assertEquals(1, rows().size());
		assertEquals("B1", rows().get(0).get("orderno"));
	}
}
