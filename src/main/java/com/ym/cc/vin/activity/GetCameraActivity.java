/*
 * Runs a full-screen camera preview and returns where a plate frame lands on the captured photo.
 * The camera is opened and its flash mode applied in surfaceCreated, sized and displayed in
 * surfaceChanged, and closed in surfaceDestroyed. The shutter button disables itself and asks
 * CameraManager to focus. Results come back as Messages on mHandler, which is handed to
 * CameraManager at creation. On success the handler saves the bytes, draws a green frame on a copy
 * of the photo, saves that copy, and returns the frame's photo coordinates as the activity result.
 * The flashModel string is shared by the click listener and surface setup.
 */
package com.ym.cc.vin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.IXTATIX.OLALib.OLAImageProc;
import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.R;
import com.ym.android.other.pn.CameraManager;
import com.ym.android.other.pn.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/***********************************
 * 
 * 功能:调用此自定义相机进行拍照
 * 
 ***********************************/

public class GetCameraActivity extends Activity implements
		SurfaceHolder.Callback {

	private ImageView mShutter, mRectangle; // 拍照按钮，车牌位置显示框
	private ImageButton mFlash_true; // 闪光灯
	/**
	 * Holds "on" or "off", or whatever default mode CameraManager reports when the current mode is
	 * unsupported.
	 */
	private String flashModel = "off"; // 设置闪光灯状态
	private SurfaceView mSurfaceView; // 预览视图
	private SurfaceHolder mSurfaceHolder; // SurfaceHolder 接口的使用
	private CameraManager mCameraManager; // 摄像头操作类的对象
	private byte[] plateData = null; // 保存拍照后的数据
	/**
	 * Screen size in pixels; the frame view's bounds are mapped against it to get the matching
	 * region of the photo.
	 */
	private float screenWidth, screenHeight; // 保存获取的屏幕分辨率

	/**
	 ***********************************
	 * 
	 * 功能:创建Activity时加载一次
	 * 
	 ***********************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置当前Activity布局
		setContentView(R.layout.bcr_camera);
		// 获取分辨率
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// These are read only once, in onCreate, and are not refreshed afterwards.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// 创建CameraManager对象
		mCameraManager = new CameraManager(this, mHandler);
		// 初始化控件
		initViews();
	}

	/**
	 ***********************************
	 * 
	 * 功能:从其他Activity返回时重新初始化预览
	 * 
	 ***********************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every return from another activity restarts the preview, whatever the request or result
		// code.
		mCameraManager.initDisplay();
	}

	/**
	 ***********************************
	 * 
	 * 功能:处理拍照结果消息
	 * 
	 ***********************************/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what == 1 carries the captured bytes under "picData". Any other value is treated as
			// a failed shot: the preview is restarted and the shutter can be pressed again.
			if (msg.what == 1) {
				try {
					plateData = msg.getData().getByteArray("picData");

					// 传入屏幕的高宽 和扫描框的位置获取截图的大小
					int mrl = mRectangle.getLeft();
					int mrt = mRectangle.getTop();
					int mrr = mRectangle.getRight();
					int mrb = mRectangle.getBottom();

					Rect plateRect = new Rect(mrl, mrt, mrr, mrb);
					Rect photoRect = mCameraManager.getRectByPhoto(screenWidth,
							screenHeight, plateRect);

					// 获取到抓拍的数据，在本函数中进行数据处理
					FileUtil.saveByteImage(plateData, CommonValue.IMG_PATH);
					Bitmap bmp = OLAImageProc.DecodeFile(CommonValue.IMG_PATH);
					// 在副本上画出车牌框
					Bitmap bmpAlpha = bmp.copy(Bitmap.Config.ARGB_8888, true);
					Canvas canvasTemp = new Canvas(bmpAlpha);
					Paint p = new Paint();
					p.setColor(Color.GREEN); // 颜色
					p.setStyle(Paint.Style.STROKE); // 设置空心
					p.setStrokeWidth(3); // 设置边框粗细
					canvasTemp.drawRect(photoRect, p);// 画出矩形
					canvasTemp.save();
					canvasTemp.restore();

					byte[] byte_photo = compressImage(bmp);
					Bitmap photo = BitmapFactory.decodeByteArray(byte_photo, 0,
							byte_photo.length);

					// Only the marked copy is written, to the root of external storage under
					// CAMERA_IMG_NAME.
					OLAImageProc.SaveImage(bmpAlpha, Environment
							.getExternalStorageDirectory() + "", CommonValue.CAMERA_IMG_NAME);

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The caller gets the rectangle in photo coordinates, as computed by
					// getRectByPhoto, not the on-screen bounds.
					bundle.putInt("rect_left", photoRect.left);
					bundle.putInt("rect_top", photoRect.top);
					bundle.putInt("rect_right", photoRect.right);
					bundle.putInt("rect_bottom", photoRect.bottom);
					intent.putExtras(bundle);
					GetCameraActivity.this.setResult(RESULT_OK, intent);
					GetCameraActivity.this.finish();
				} catch (OutOfMemoryError e) {
					// After running out of memory the shutter is usable again, but unlike the
					// failure branch below, the preview is not restarted here.
					e.printStackTrace();
					mShutter.setEnabled(true);
				}
			} else {
				Toast.makeText(GetCameraActivity.this, "拍照失败",
						Toast.LENGTH_SHORT).show();
				// The preview is restarted before the shutter is re-enabled, so the next press
				// works on a live preview.
				mCameraManager.initDisplay();
				mShutter.setEnabled(true);
			}
		}
	};

	/**
	 * 监听点击事件
	 */
	private View.OnClickListener mLsnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.camera_flash_1:
				// The icon and flashModel change only when CameraManager reports success, so a
				// failed toggle leaves both as they were.
				if ("on".equals(flashModel)) { // 闪光灯已开启，需要关闭
					if (mCameraManager.closeFlashlight()) {
						mFlash_true.setImageResource(R.drawable.flash_on_s);
						flashModel = "off";
					}
				} else {
					if (mCameraManager.openFlashlight()) {
						mFlash_true.setImageResource(R.drawable.flash_off_s);
						flashModel = "on";
					}
				}
				break;
			case R.id.camera_shutter:
				// This stops repeat presses until the handler re-enables the button or the
				// activity finishes.
				mShutter.setEnabled(false);
				mCameraManager.requestFocuse();
				break;
			case R.id.camera_back:
				GetCameraActivity.this.finish();
				break;
			}
		}
	};

	/**
	 * 初始化视图资源
	 */
	private void initViews() {
		mShutter = (ImageView) findViewById(R.id.camera_shutter); // 拍照
		mFlash_true = (ImageButton) findViewById(R.id.camera_flash_1); // 闪光灯
		findViewById(R.id.camera_back).setOnClickListener(mLsnClick); // 返回键
		mRectangle = (ImageView) findViewById(R.id.iv_rectangle); // 扫描车牌的框

		mShutter.setOnClickListener(mLsnClick);
		mFlash_true.setOnClickListener(mLsnClick);
		mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);
		mSurfaceHolder = mSurfaceView.getHolder();
		// 为SurfaceHolder添加一个回调接口
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 设置闪光灯
	 */
	private void setFlashModel() {
		// Only "on" and "off" are swapped; any other mode is passed to setCameraFlashMode
		// unchanged, and any exception is ignored.
		Log.d("test", "-------->>" + flashModel);
		try {
			if ("on".equals(flashModel)) {// if already on,then turn off
				flashModel = "off";
				mFlash_true.setImageResource(R.drawable.flash_on_s);

			} else if ("off".equals(flashModel)) { // if off,turn on
				flashModel = "on";
				mFlash_true.setImageResource(R.drawable.flash_off_s);
			}
			mCameraManager.setCameraFlashMode(flashModel);
		} catch (Exception e) {
		}
	}

	/**
	 ***********************************
	 * 
	 * 功能:SurfaceView被创建时调用
	 * 
	 ***********************************/
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 在创建时激活相机
		try {
			// 打开相机 绑定
			mCameraManager.openCamera(holder);
			// 设置闪光灯
			if (flashModel == null
					|| !mCameraManager.isSupportFlash(flashModel)) { // 不支持闪光灯设置，则获取默认值
				// When flashModel is null or unsupported it is replaced by the camera's default,
				// so a remembered mode is kept across surface recreation only if it still applies.
				flashModel = mCameraManager.getDefaultFlashMode(); // 默认闪光灯
			}
			// The icon shows the action a press will take: flash_off_s while the flash is on,
			// flash_on_s while it is off.
			if ("on".equals(flashModel)) {
				mFlash_true.setImageResource(R.drawable.flash_off_s); // 打开
			} else if ("off".equals(flashModel)) {
				mFlash_true.setImageResource(R.drawable.flash_on_s); // 关闭
			}
			mCameraManager.setCameraFlashMode(flashModel);
		} catch (RuntimeException e) {
			// If the camera cannot be opened, only a toast is shown and the activity stays open.
			Toast.makeText(GetCameraActivity.this, "打开相机失败",
					Toast.LENGTH_SHORT).show();
		} catch (IOException ioe) {
			Toast.makeText(GetCameraActivity.this, "打开相机失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 ***********************************
	 * 
	 * 功能:Surface尺寸变化时设置预览大小并初始化显示
	 * 
	 ***********************************/
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The larger side is always passed first, so for example 1080 by 1920 and 1920 by 1080
		// both set a 1920 by 1080 preview.
		if (width > height) {
			mCameraManager.setPreviewSize(width, height);
		} else {
			mCameraManager.setPreviewSize(height, width);
		}
		mCameraManager.initDisplay();
	}

	/**
	 ***********************************
	 * 
	 * 功能:当Surface视图被销毁时调用
	 * 
	 ***********************************/
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 在销毁时释放相机
		mCameraManager.closeCamera();
	}

	/**
	 ***********************************
	 * 
	 * 功能:压缩图片
	 * 
	 ***********************************/
	public byte[] compressImage(Bitmap image) {
		// The first encoding is at full quality; later passes run only if this result is still too
		// large.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 60;
		// Loop until the JPEG is at most 100 KB by integer division, so up to 102399 bytes still
		// passes. The first pass is at quality 100; later passes use 60, 50, 40 and so on down to
		// 0. For example, a 300 KB first result is re-encoded at 60, then 50, until the size check
		// passes or quality 0 has been tried.
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		// If the quality 0 pass is still above the limit, that last encoding is returned anyway.
		return baos.toByteArray();
	}

}
