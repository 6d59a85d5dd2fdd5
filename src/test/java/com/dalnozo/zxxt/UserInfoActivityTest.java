/*
 * Tests the personal info page after a login run through the service. It checks the name and
 * account shown, the default head picture, and the embedded page with its error page. It also
 * checks the QR code popup and the head picture flow through the change popup, the camera, the
 * cropper and the upload. open and choose follow the for-result chain: a click starts a screen for
 * a result, the popup runs with that intent, and its answer is fed back. choose then returns the
 * next screen the page asked for.
 */
package com.dalnozo.zxxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.PopActivity.HeadPicChangeActivity;
import com.dalnozo.zxxt.PopActivity.QRImagePopActivity;
import com.dalnozo.zxxt.Service.OlaWorkService;
import com.dalnozo.zxxt.WebView.OlaWebView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.function.IntUnaryOperator;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	private Application app;
	private Activity a;

	/** 登录 driver01（服务照应用的方式运行），再打开个人信息页 */
	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.freshDevice();
		app = RuntimeEnvironment.getApplication();
		AppTestSupport.login();
		// Built after login so the page reads the stored profile.
		a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
	}

	private Bitmap head() {
		// The head image must be a BitmapDrawable; the cast fails otherwise.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_head)).getDrawable()).getBitmap();
	}

	/** 点击 view，返回应用为结果而打开的 cls 界面 */
	private IntentForResult open(int view, Class<?> cls) {
		a.findViewById(view).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// Fails the test when the click opened a different screen.
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		return r;
	}

	@Test
	public void showsProfileHeadAndMyPage() {
		assertEquals("张师傅", ((TextView) a.findViewById(R.id.user_name)).getText().toString());
		assertEquals(a.getString(R.string.account_current) + "driver01",
				((TextView) a.findViewById(R.id.acct_name)).getText().toString());
		assertEquals(96, head().getWidth()); // head_icon
		OlaWebView web = a.findViewById(R.id.myWebView);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page URL is the myURL preference followed by the user id parameter 1001.
		assertTrue(url, url.startsWith(app.getSharedPreferences("account", 0).getString("myURL", "") + "&mc_userid=1001"));
		// Reporting error -2 to the page's client must make it load ERROR_URL. Idling the main
		// looper runs any load the client posted.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net", url);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(CommonValue.ERROR_URL, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void qrCodeIsMd5OfUserId() throws Exception {
		Intent i = open(R.id.img_qrcode, QRImagePopActivity.class).intent;
		Activity pop = Robolectric.buildActivity(QRImagePopActivity.class, i).setup().get();
		assertEquals("张师傅", ((TextView) pop.findViewById(R.id.tv_uname)).getText().toString());
		Bitmap qr = ((BitmapDrawable) ((ImageView) pop.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
		// The pixels are read as ARGB ints, which RGBLuminanceSource takes directly, so ZXing
		// decodes the code without an Android image decoder.
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		// The expected text is the MD5 of user id 1001 as 32 lowercase hex digits. %032x keeps the
		// leading zeros that BigInteger's number would drop.
		byte[] md5 = MessageDigest.getInstance("MD5").digest("1001".getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), text);
	}

	/** HeadPicChangeActivity 的选择交回个人信息页 */
	private IntentForResult choose(int button) {
		IntentForResult r = open(R.id.btn_head, HeadPicChangeActivity.class);
		Activity pop = Robolectric.buildActivity(HeadPicChangeActivity.class, r.intent).setup().get();
		pop.findViewById(button).performClick();
		// The popup's choice goes back to onActivityResult, and the screen the page asks for next
		// is returned.
		shadowOf(a).receiveResult(r.intent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** 相机和裁剪程序的角色：把图片写到 EXTRA_OUTPUT 指定处 */
	private static void write(Intent i, Bitmap b) throws Exception {
		Uri out = i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream fos = new FileOutputStream(out.getPath())) {
			b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		}
	}

	/** 左红右蓝：左半 (20,40) 和右半 (60,40) 的颜色（JPEG 容差内） */
	private static void redBlue(IntUnaryOperator pixel) {
		// Each pair holds an x and the color expected there. Each channel may differ by at most
		// 39.
		int[][] at = { {20, Color.RED}, {60, Color.BLUE} };
		for (int[] p : at) {
			int c = pixel.applyAsInt(p[0]);
			assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.red(p[1])) < 40
					&& Math.abs(Color.green(c) - Color.green(p[1])) < 40 && Math.abs(Color.blue(c) - Color.blue(p[1])) < 40);
		}
	}

	/**
	 * Native graphics mode gives bitmaps real pixels, which the drawing, the JPEG writing and the
	 * color checks need.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void headPictureShownCroppedAndUploaded() throws Exception {
		// The show button leads to the full picture screen.
		assertEquals(ImageShowActivity.class.getName(),
				choose(R.id.btn_head_show).intent.getComponent().getClassName());

		Intent camera = choose(R.id.btn_head_camera).intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// A 160 by 120 photo, red on the left half and blue from x 80 rightwards.
		Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		Canvas c = new Canvas(photo);
		c.clipRect(80, 0, 160, 120);
		c.drawColor(Color.BLUE);
		write(camera, photo);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		// The camera result makes the page ask for a crop, with its own output location.
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The cropper returns the 80 by 80 square at (40,20). In the crop, x 20 falls on photo x
		// 60, which is red, and x 60 falls on photo x 100, which is blue.
		write(crop, Bitmap.createBitmap(photo, 40, 20, 80, 80));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());

		// The crop is saved in IMG_FILE_PATH under the user id.
		assertTrue(new File(CommonValue.IMG_FILE_PATH + "1001.jpg").exists());
		Intent upload = shadowOf(app).getNextStartedService();
		// The upload is a service start with flag 3, run by hand here.
		assertEquals(3, upload.getIntExtra("flag", 0));
		Robolectric.buildService(OlaWorkService.class, upload).create().startCommand(0, 1);
		assertTrue(AppTestSupport.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast())));
		// 裁剪出的图保存、上传、显示
		BufferedImage received = ImageIO.read(new File(AppTestSupport.server(), "received/head/1001.jpg"));
		// Both the received file and the head shown on the page must keep red on the left and blue
		// on the right along row 40.
		redBlue(x -> received.getRGB(x, 40));
		redBlue(x -> head().getPixel(x, 40));
	}
}
