/*
 * Reports whether external storage is currently mounted with read and write access.
 */
package com.IXTATIX.OLALib;

import android.os.Environment;

/**
 * 存储卡
 */
public class OLADisk
	{
	// 外部存储是否已挂载
	public static boolean hasSdcard()
		{
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		}
	}
