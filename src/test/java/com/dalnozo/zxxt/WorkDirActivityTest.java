/*
 * Runs the workbench activity end to end against a local server: offline package download and
 * unpack, the page bridge, photos taken for order numbers, the photo queue with view and delete,
 * upload over different networks, VIN matching and location storage. Helpers open the activity
 * after login with a package file already present, forward results from started activities back by
 * hand, and start the upload service themselves, because Robolectric runs none of these on its
 * own. Most checks poll with AppTestSupport.waitFor, since loading lists, storing photos and
 * uploading finish on other threads.
 */
package com.dalnozo.zxxt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.IXTATIX.OLA.Common.Base64Coder;
import com.IXTATIX.OLA.Common.OLADate;
import com.IXTATIX.OLALib.OLAImageProc;
import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.DataBase.TblImgControl;
import com.dalnozo.zxxt.DataBase.TblLocData;
import com.dalnozo.zxxt.DataBase.TblNetCounter;
import com.dalnozo.zxxt.DataBase.TblUserInfoData;
import com.dalnozo.zxxt.PopActivity.BaseCalendarPopActivity;
import com.dalnozo.zxxt.PopActivity.PopDeleActivity;
import com.dalnozo.zxxt.Service.OLAUploadImg;
import com.dalnozo.zxxt.ZipFile.CommonProgressDialog;
import com.ym.cc.vin.activity.CameraActivity;
import com.ym.cc.vin.activity.GetCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/** 工作台：离线包、页面桥、拍照、照片队列、上传、VIN 和定位，对环回上的服务器 */
@RunWith(RobolectricTestRunner.class)
public class WorkDirActivityTest {

	/**
	 * Shared by the helpers; a, web and list are set by open() or directly by a test before any
	 * helper that reads them runs.
	 */
	private Application app;
	private WorkDirActivity a;
	private WebView web;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// The server is started before the device is reset, so the tests that download or upload
		// have it ready.
		AppTestSupport.server();
		AppTestSupport.freshDevice();
		// 如真机：没有或读不出的图片文件解码为 null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		app = RuntimeEnvironment.getApplication();
	}

	private static String userDir() {
		// The offline package folder for account 10 and user 1001, the ids login() yields and the
		// loaded url carries.
		return CommonValue.GetUserFilePath("10", "1001");
	}

	// 登录后打开工作台，离线包已在本地
	private void open() throws Exception {
		AppTestSupport.login();
		new File(userDir()).mkdirs();
		// An empty default.html is enough for the activity to treat the package as present.
		Files.write(new File(userDir(), "default.html").toPath(), new byte[0]);
		a = Robolectric.buildActivity(WorkDirActivity.class).setup().get();
		web = a.findViewById(R.id.workdir_webview);
		list = a.findViewById(R.id.imglist);
		// The adapter is set only after the queue is read on another thread; the tests rely on it
		// before they touch rows.
		assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != null));
		// 浏览器开始载入本地页面
		shadowOf(web).getWebViewClient().onPageStarted(web, lastUrl(), null);
	}

	// 页面调用 MyBrowserAPI 的方法
	private Object js(String name, Object... args) throws Exception {
		return AppTestSupport.bridge(web, name, args);
	}

	/**
	 * Drains the started-activity queue until an intent for class c turns up; intents for other
	 * classes are discarded on the way. The one-slot array lets the lambda hand the match out,
	 * since a captured local must be effectively final.
	 */
	private Intent started(Class<?> c) throws Exception {
		Intent[] found = {null};
		assertTrue(AppTestSupport.waitFor(() -> {
			Intent i;
			while ((i = shadowOf(a).getNextStartedActivity()) != null) {
				if (i.getComponent().getClassName().equals(c.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		}));
		return found[0];
	}

	private Intent service() throws Exception {
		Intent[] s = {null};
		// Takes the next service start the app recorded; waitFor repeats the call until one
		// appears.
		assertTrue(AppTestSupport.waitFor(() -> (s[0] = shadowOf(app).getNextStartedService()) != null));
		return s[0];
	}

	private static void runUpload(Intent i) {
		// Flags 0 and start id 1 are arbitrary; the call runs the service's start handling at
		// once.
		Robolectric.buildService(OLAUploadImg.class, i).create().startCommand(0, 1);
	}

	private void deviceFix() {
		// Only the last known GPS location is set; code that asks the location manager for it gets
		// this fix.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private void network(int type) {
		// A negative type leaves no active network; any other type is reported as connected.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	private ArrayList<HashMap<String, Object>> rows() {
		return new TblImgControl(app).findByUid("1001");
	}

	// 页面为单号拍照：相机替身按快门，结果交回工作台；返回相机的结果
	private Intent shoot(String orderno) throws Exception {
		// Arguments are the order number, two numbers and an empty string, then the extra data
		// that ends up at the start of the row's extra_data.
		js("CallCameraByID", orderno, 0, 2, "", "<x>1</x>");
		return camera();
	}

	private Intent camera() throws Exception {
		Intent i = started(GetCameraActivity.class);
		GetCameraActivity cam = Robolectric.buildActivity(GetCameraActivity.class, i).setup().get();
		// Pressing the shutter in the camera activity must finish it with a result; idling lets
		// its posted work run first.
		cam.findViewById(R.id.camera_shutter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cam.isFinishing());
		// Robolectric does not pass the result back, so it is handed to the workbench by hand,
		// with the same request intent.
		shadowOf(a).receiveResult(i, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
		return shadowOf(cam).getResultIntent();
	}

	/**
	 * Stores one photo with a fix present. It counts rows first, then waits for both the table and
	 * the photonum label to show one more: with two rows before, it waits for three rows and the
	 * label "3".
	 */
	private void shootStored(String orderno) throws Exception {
		deviceFix();
		int n = rows().size();
		shoot(orderno);
		assertTrue(AppTestSupport.waitFor(() -> rows().size() > n && ((TextView) a.findViewById(R.id.photonum))
				.getText().toString().equals("" + (n + 1))));
	}

	private String lastUrl() {
		return shadowOf(web).getLastLoadedUrl();
	}

	// 离线包下载、解压、记版本、加载本地页
	@Test
	public void offlinePackageIsDownloadedUnpackedAndLoaded() throws Exception {
		AppTestSupport.login();
		a = Robolectric.buildActivity(WorkDirActivity.class).setup().get();
		web = a.findViewById(R.id.workdir_webview);
		// The package is fetched and unpacked off the main thread; the local page is loaded only
		// after that.
		assertTrue(AppTestSupport.waitFor(() -> lastUrl() != null));
		assertTrue(lastUrl().startsWith("file://" + userDir() + "default.html?mc_userid=1001&mc_acctid=10"));
		CommonProgressDialog d = (CommonProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(d.isShowing());
		// 解压进度的最大值是解出的字节数
		assertEquals(new File(userDir(), "default.html").length() + new File(userDir(), "my.html").length(), d.getMax());
		assertEquals(1, new TblUserInfoData(app).getZipVer(1001));
	}

	// 页面桥
	@Test
	public void pageBridgeAnswersFromStoredData() throws Exception {
		String now = OLADate.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		// The row is inserted before open(), so it is already in the queue the first time the
		// activity reads it.
		new TblImgControl(app).addimg(new Object[] {"1001", "Q1", "", "q.jpg", "lq.jpg", now, "121.47", "31.23",
				"", "", "", "", "", 2, 1, 0, "", now});
		open();
		// The location row is written after open(), so getLocData reads the table when called, not
		// at start-up.
		new TblLocData(app).addLocData("31.23", "121.47", "人民大道200号", "上海市", "上海市", "黄浦区", "人民大道", now);
		assertEquals("{\"lat\":31.23,\"lon\":121.47,\"province\":\"上海市\",\"city\":\"上海市\",\"district\":\"黄浦区\","
				+ "\"street\":\"人民大道\",\"addr\":\"人民大道200号\"}", js("getLocData"));
		assertEquals("人民大道200号", js("showAddr"));
		assertEquals("1001", js("getUserId"));
		assertEquals("10", js("getAcctid"));
		String sskey = app.getSharedPreferences("account", 0).getString("sskey", "");
		assertTrue(sskey.length() > 0);
		assertEquals(sskey, js("getSessionKey"));
		assertEquals("运单回传", js("getFormname"));
		assertEquals("张师傅", js("getUname"));
		assertEquals("沪A12345", js("getSpValue", "plate_no"));
		assertEquals(true, js("editSpStrValue", "k", "v"));
		// An int written through the bridge comes back from getSpValue as its text, "5".
		assertEquals(true, js("editSpIntValue", "n", 5));
		assertEquals("v", js("getSpValue", "k"));
		assertEquals("5", js("getSpValue", "n"));
		// The three counts reappear in getUserInfo as p_ywcNum, p_wwcNum and p_TuiNum, in that
		// order: 3, 4 and 5.
		js("UpdateTaskNum", 3, 4, 5);
		assertEquals("{uname:\"张师傅\",acctformname:\"运单回传\",p_ywcNum:\"3\",p_wwcNum:\"4\",p_TuiNum:\"5\","
				+ "plate_no:\"沪A12345\"}", js("getUserInfo"));
		View piclist = a.findViewById(R.id.lv_piclist);
		// 1 shows the picture list and 0 hides it; the change lands on the main looper, hence the
		// idle after each call.
		js("showPicList", 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, piclist.getVisibility());
		js("showPicList", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, piclist.getVisibility());
		js("openCalendar");
		Intent day = started(BaseCalendarPopActivity.class);
		BaseCalendarPopActivity pop = Robolectric.buildActivity(BaseCalendarPopActivity.class, day).setup().get();
		((DatePicker) pop.findViewById(R.id.date_picker)).updateDate(2026, 2, 15);
		pop.findViewById(R.id.btn_ok).performClick();
		shadowOf(a).receiveResult(day, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
		// jsString 把 '-' 写作 \u002d
		assertEquals("javascript:SelectDay('2026\\u002d03\\u002d15')", lastUrl());
	}

	// 为单号拍照，没有定位时提示且不记录，有定位时存照片、缩略图和记录
	@Test
	public void photoForOrderIsStampedWithStoredFix() throws Exception {
		open();
		// No fix is stored yet: the shot ends in the noLoc toast and no queue row.
		shoot("A100");
		assertTrue(AppTestSupport.waitFor(() -> app.getString(R.string.noLoc).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, rows().size());
		deviceFix();
		// Same call with string arguments; the "3" becomes the row's stype below.
		js("CallCamera", "A100", "0", "3", "", "<x>1</x>");
		Intent rect = camera();
		assertTrue(AppTestSupport.waitFor(() -> rows().size() == 1));
		// The camera result carries a crop rectangle with its right edge past its left.
		assertTrue(rect.getIntExtra("rect_right", 0) > rect.getIntExtra("rect_left", 0));
		HashMap<String, Object> r = rows().get(0);
		HashMap<String, String> loc = new TblLocData(app).getLocData();
		assertEquals("31.23", r.get("lat"));
		assertEquals("121.47", r.get("lon"));
		// The row takes lasttime from the stored fix, not from the moment of the shot.
		assertEquals(loc.get("lasttime"), r.get("lasttime"));
		assertEquals(3, r.get("stype"));
		// extra_data keeps the page's extra first, then the rectangle fields appended after it.
		assertTrue(r.get("extra_data").toString().startsWith("<x>1</x><rect_left>" + rect.getIntExtra("rect_left", -1)));
		assertTrue(new File(CommonValue.IMG_FILE_PATH + r.get("imgStr")).exists());
		assertTrue(new File(CommonValue.IMG_FILE_PATH + r.get("showImg")).exists());
		// After storing, the page is told which order was recognised and the queue counter reads
		// 1.
		assertTrue(AppTestSupport.waitFor(() -> "javascript:updateDiscern('A100')".equals(lastUrl())
				&& ((TextView) a.findViewById(R.id.photonum)).getText().toString().equals("1")));
	}

	// 队列里看大图、确认后删除记录和两个文件
	@Test
	public void queuedPhotoIsShownAndDeleted() throws Exception {
		open();
		shootStored("B200");
		HashMap<String, Object> r = rows().get(0);
		View row = list.getAdapter().getView(0, null, list);
		// Tapping the thumbnail opens the large view, which shows the order number and a decoded
		// image.
		row.findViewById(R.id.imgshow).performClick();
		ImageShowActivity show = Robolectric.buildActivity(ImageShowActivity.class, started(ImageShowActivity.class))
				.setup().get();
		assertTrue(((TextView) show.findViewById(R.id.tv_info)).getText().toString().contains("B200"));
		assertNotNull(((ImageView) show.findViewById(R.id.img_show)).getDrawable());
		row.findViewById(R.id.btn_delete).performClick();
		Intent del = started(PopDeleActivity.class);
		PopDeleActivity pop = Robolectric.buildActivity(PopDeleActivity.class, del).setup().get();
		pop.findViewById(R.id.btn_ok).performClick();
		// The delete popup's result is forwarded by hand; on confirmation the row and both image
		// files go.
		shadowOf(a).receiveResult(del, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
		assertEquals(0, rows().size());
		assertFalse(new File(CommonValue.IMG_FILE_PATH + r.get("imgStr")).exists());
		assertFalse(new File(CommonValue.IMG_FILE_PATH + r.get("showImg")).exists());
		assertEquals("0", ((TextView) a.findViewById(R.id.photonum)).getText().toString());
	}

	// Wi-Fi 下上传，前一天的记录被清掉并在结果中列出
	@Test
	public void uploadOnWifiSendsPhotoAndDropsEarlierDay() throws Exception {
		String y = OLADate.getDateYesterday() + " 10:00:00";
		// A row dated yesterday with a real image file and a fix, so only its date can cause it to
		// be dropped.
		new TblImgControl(app).addimg(new Object[] {"1001", "OLD1", "", "o.jpg", "lo.jpg", y, "121.47", "31.23",
				"", "", "", "", "", 2, 1, 0, "", y});
		OLAImageProc.SaveImage(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), CommonValue.IMG_FILE_PATH, "o.jpg");
		open();
		shootStored("C300");
		// Index 1 is today's row; yesterday's row comes before it in the list.
		HashMap<String, Object> r = rows().get(1);
		network(ConnectivityManager.TYPE_WIFI);
		a.findViewById(R.id.btn_upload).performClick();
		// The upload button queues the service start, and this call runs it.
		runUpload(service());
		File dir = new File(AppTestSupport.server(), "received/photos");
		assertTrue(AppTestSupport.waitFor(() -> rows().isEmpty() && new TblNetCounter(app).countTodayWIFIImgData() > 0));
		// Once the queue is empty, the next recorded service start is run too; the completion
		// dialog is awaited after it.
		runUpload(service());
		assertTrue(AppTestSupport.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()
				.toString().startsWith("完成上传")));
		String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The result lists each reason with the orders dropped for it: nothing under missing image
		// or no location, OLD1 under expired.
		assertEquals("完成上传，其中--找不到图片;--OLD1,已过期;--无位置，均已自动清理！", msg);
		assertFalse(new File(CommonValue.IMG_FILE_PATH + r.get("imgStr")).exists());
		assertFalse(new File(CommonValue.IMG_FILE_PATH + r.get("showImg")).exists());
		File[] sent = dir.listFiles((d, n) -> n.startsWith("1001_C300_"));
		// Each order reaches the server as two files, the jpg and a properties form read below.
		assertEquals(2, sent.length);
		Properties f = new Properties();
		byte[] jpg = null;
		for (File s : sent) {
			if (s.getName().endsWith(".jpg")) {
				jpg = Files.readAllBytes(s.toPath());
			} else {
				f.load(new FileReader(s, java.nio.charset.StandardCharsets.UTF_8));
			}
		}
		assertEquals("31.23", f.getProperty("lat"));
		assertEquals("121.47", f.getProperty("lon"));
		assertEquals("driver01", f.getProperty("cont_account"));
		assertEquals("10", f.getProperty("acctid"));
		// The Wi-Fi counter equals the length of the jpg's line-wrapped Base64 text, so it counts
		// encoded characters, not raw bytes.
		assertEquals(new String(Base64Coder.encodeLines(jpg)).length(), new TblNetCounter(app).countTodayWIFIImgData());
		boolean progress = false;
		for (Intent b : shadowOf(app).getBroadcastIntents()) {
			int p = b.getIntExtra("progress", -1);
			// At least one progress broadcast must carry a value from 1 to 100.
			progress |= CommonValue.UPLOAD_IMG_PROGRESS.equals(b.getAction()) && p > 0 && p <= 100;
		}
		assertTrue(progress);
		// 读列表、开始上传、检查更新的线程做完就结束
		assertTrue(AppTestSupport.noLoopingThreads());
	}

	// 上传进度在工作台第一次读出队列之前就到了
	@Test
	public void uploadProgressBeforeTheQueueIsRead() throws Exception {
		AppTestSupport.login();
		// create() only, so the queue has not yet been read when the broadcast arrives.
		a = Robolectric.buildActivity(WorkDirActivity.class).create().get();
		Intent progress = new Intent(CommonValue.UPLOAD_IMG_PROGRESS).putExtra("orderno", "A1").putExtra("progress", 10);
		// The activity's registered receivers are called directly with the progress broadcast.
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(progress)) {
			r.onReceive(a, progress);
		}
		// A progress update for an order not yet in the queue leaves the counter at 0.
		assertEquals("0", ((TextView) a.findViewById(R.id.photonum)).getText().toString());
	}

	// 上传前的网络判断：无网络提示，移动网络先确认，确认后上传
	@Test
	public void uploadChecksNetworkFirst() throws Exception {
		open();
		shootStored("D400");
		network(-1);
		a.findViewById(R.id.btn_upload).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.network_none), shadowOf(d).getMessage().toString());
		// Under no network the negative button only closes the dialog; no upload service is
		// started.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(shadowOf(app).getNextStartedService());
		network(ConnectivityManager.TYPE_MOBILE);
		a.findViewById(R.id.btn_upload).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.network_mobile), shadowOf(d).getMessage().toString());
		// Under mobile data the negative button carries the ok text, and pressing it starts the
		// upload.
		assertEquals(app.getString(R.string.ok), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		runUpload(service());
		// Upload over mobile data adds to the GPRS counter instead of the Wi-Fi one.
		assertTrue(AppTestSupport.waitFor(() -> rows().isEmpty() && new TblNetCounter(app).countTodayGPRSImgData() > 0));
		assertEquals(2, new File(AppTestSupport.server(), "received/photos").list((x, n) -> n.startsWith("1001_D400_")).length);
	}

	// VIN 识别后页面选单号，相近的单号存照片，不同的单号提示相似度
	@Test
	public void vinIsMatchedWithOrderNumber() throws Exception {
		open();
		deviceFix();
		js("GetVinData");
		Intent i = started(CameraActivity.class);
		CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, i).setup().get();
		// The recognition screen's first view holds a text field and then a submit control; the
		// typed text is returned as the VIN.
		ViewGroup form = (ViewGroup) ((ViewGroup) cam.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("LSVAM4187C2184847");
		form.getChildAt(1).performClick();
		shadowOf(a).receiveResult(i, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
		// The recognised VIN is passed to the page so it can pick an order number.
		assertEquals("javascript:SelectOrderno('LSVAM4187C2184847')", lastUrl());
		// The order number swaps the last two characters: edit distance 2 over 17 gives a ratio of
		// about 0.88, and the photo is stored under it.
		js("UpdateVINANDOrderno", "LSVAM4187C2184874", "<vin>LSVAM4187C2184847</vin>");
		assertTrue(AppTestSupport.waitFor(() -> rows().size() == 1));
		assertEquals("LSVAM4187C2184874", rows().get(0).get("orderno"));
		assertEquals("<vin>LSVAM4187C2184847</vin>", rows().get(0).get("extra_data"));
		assertTrue(new File(CommonValue.IMG_FILE_PATH + rows().get(0).get("imgStr")).exists());
		assertTrue(AppTestSupport.waitFor(() -> "javascript:updateDiscern('LSVAM4187C2184874')".equals(lastUrl())));
		// Twenty characters against 17: one substitution and three insertions make distance 4, and
		// 1 - 4/20 = 0.8. That ratio is sent to the page and no row is added.
		js("UpdateVINANDOrderno", "LSVAM4187C2184840ABC", "");
		assertTrue(AppTestSupport.waitFor(() -> lastUrl().startsWith("javascript:VinAlert")));
		assertEquals("javascript:VinAlert('LSVAM4187C2184840ABC','LSVAM4187C2184847','0.8')", lastUrl());
		assertEquals(1, rows().size());
	}

	// OlaActivity 的百度定位把设备定位存入 tbllocdata，没有定位时提示诊断
	@Test
	public void olaActivityStoresDeviceFix() throws Exception {
		// ImageShowActivity starts location handling on creation; with no fix anywhere it shows
		// the diagnostic toast and stores nothing.
		Robolectric.buildActivity(ImageShowActivity.class).setup();
		assertTrue(AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("无法获取任何有效定位依据"));
		assertTrue(new TblLocData(app).getLocData().isEmpty());
		deviceFix();
		// With a GPS fix present, a new instance stores it, with lasttime at most 2 seconds before
		// now.
		Robolectric.buildActivity(ImageShowActivity.class).setup();
		assertTrue(AppTestSupport.waitFor(() -> !new TblLocData(app).getLocData().isEmpty()));
		HashMap<String, String> loc = new TblLocData(app).getLocData();
		assertEquals("31.23", loc.get("lat"));
		assertEquals("121.47", loc.get("lon"));
		assertTrue(OLADate.diff(OLADate.getCurrentDate("yyyy-MM-dd HH:mm:ss"), loc.get("lasttime")) <= 2);
	}
}
