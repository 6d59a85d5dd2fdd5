// Stand-in (stubs/android) for an outside SDK that can't be had here; the class comment says which part.
package com.ym.android.other.pn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/*
 * Stand-in for the camera of the outside VIN SDK, which can't be had (a device): no camera is
 * opened and there is no preview or flash lamp. A shot is a plain grey JPEG of the preview size
 * (the size set, else the surface's, else the screen's, larger side first), sent to the handler
 * as message 1 with the bytes under "picData". getRectByPhoto scales a screen rect into the photo.
 */
public class CameraManager {

	private Context context;
	private Handler handler;
	private SurfaceHolder holder;
	private int previewWidth, previewHeight;

	public CameraManager(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void openCamera(SurfaceHolder holder) throws IOException {
		this.holder = holder;
	}

	public void closeCamera() {
		holder = null;
	}

	public void setPreviewSize(int width, int height) {
		previewWidth = width;
		previewHeight = height;
	}

	/** 开始预览: no preview to show */
	public void initDisplay() {
	}

	public boolean isSupportFlash(String flashMode) {
		return "on".equals(flashMode) || "off".equals(flashMode);
	}

	public String getDefaultFlashMode() {
		return "off";
	}

	public void setCameraFlashMode(String flashMode) {
	}

	public boolean openFlashlight() {
		return true;
	}

	public boolean closeFlashlight() {
		return true;
	}

	/** 对焦后拍照 */
	public void requestFocuse() {
		int[] size = photoSize();
		Bitmap bmp = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.RGB_565);
		bmp.eraseColor(Color.GRAY);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		bmp.recycle();
		Message msg = handler.obtainMessage(1);
		Bundle bundle = new Bundle();
		bundle.putByteArray("picData", baos.toByteArray());
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/** 屏幕上的框换算到照片上 */
	public Rect getRectByPhoto(float screenWidth, float screenHeight, Rect rect) {
		int[] size = photoSize();
		float sx = size[0] / screenWidth, sy = size[1] / screenHeight;
		return new Rect(Math.round(rect.left * sx), Math.round(rect.top * sy),
				Math.round(rect.right * sx), Math.round(rect.bottom * sy));
	}

	private int[] photoSize() {
		int w = previewWidth, h = previewHeight;
		if (w > 0 && h > 0)
			return new int[] { w, h };
		Rect frame = holder == null ? null : holder.getSurfaceFrame();
		if (frame != null && !frame.isEmpty()) {
			w = frame.width();
			h = frame.height();
		} else {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			w = dm.widthPixels;
			h = dm.heightPixels;
		}
		return new int[] { Math.max(w, h), Math.min(w, h) };
	}
}
