/*
 * Loads, scales, encodes, saves, rounds and watermarks bitmaps; every encoder here writes JPEG at
 * quality 100, which has no alpha channel. Watermark color, start y, line spacing and text size
 * are static fields shared by all callers. Set them before MarkInBitmap; they persist for later
 * calls.
 */
package com.IXTATIX.OLALib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 图片处理类
 */
public class OLAImageProc
	{
	// 水印文字的颜色 起始y坐标 行距 字号
	private static int color = Color.RED;
	private static int y = 0;
	private static int lineSpace = 0;
	private static float textSize = 16;

	public static Bitmap DecodeFile(String path)
		{
		return BitmapFactory.decodeFile(path);
		}

	// 按采样率读取 文件不存在时返回null
	public static Bitmap ImageZoomBySize(String path, int sampleSize)
		{
		if (!new File(path).exists())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 decodes at half width and half height, a quarter of the pixels.
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
		}

	// 转为JPEG字节
	public static byte[] BitmapToByte(Bitmap bmp)
		{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		return bos.toByteArray();
		}

	// 以JPEG保存到dir/name 目录不存在时创建
	public static boolean SaveImage(Bitmap bmp, String dir, String name)
		{
		try
			{
			File path = new File(dir);
			path.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(path, name));
			boolean ok = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return ok;
			}
		catch (Exception e)
			{
			return false;
			}
		}

	// 按宽度等比缩放
	public static Bitmap ResizeBitmapByWidth(Bitmap bmp, int width)
		{
		// Integer math keeps the aspect ratio, so 1000x750 scaled to width 200 gives height 150;
		// the floor of 1 avoids zero height for very wide images.
		int height = Math.max(1, bmp.getHeight() * width / bmp.getWidth());
		return Bitmap.createScaledBitmap(bmp, width, height, true);
		}

	// 圆角 bmp为null时返回null
	public static Bitmap toRoundCorner(Bitmap bmp, int radius)
		{
		if (bmp == null)
			return null;
		Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, which leaves the
		// corners of the ARGB_8888 output transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, rect, rect, paint);
		return output;
		}

	public static void setColor(int c)
		{
		color = c;
		}

	public static void setY(int startY)
		{
		y = startY;
		}

	public static void setLineSpace(int space)
		{
		lineSpace = space;
		}

	public static void setTextSize(float size)
		{
		textSize = size;
		}

	// 在副本上从y开始逐行写入水印文字
	public static Bitmap MarkInBitmap(Bitmap bmp, ArrayList<String> lines)
		{
		// Drawing on a mutable copy leaves the caller's bitmap untouched.
		Bitmap output = bmp.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setTextSize(textSize);
		float lineY = y;
		for (String line : lines)
			{
			// Each baseline sits one text size below the previous line plus spacing: y 0, size 16
			// and spacing 4 give baselines 16, 36 and 56, with text starting half a text size from
			// the left.
			lineY += textSize;
			canvas.drawText(line, textSize / 2, lineY, paint);
			lineY += lineSpace;
			}
		return output;
		}
	}
