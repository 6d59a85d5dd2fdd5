/*
 * Supplies a random UUID that is generated once and kept in private preferences. The first
 * constructor call loads or creates it, and the static field then serves every instance.
 */
package com.IXTATIX.OLA.Common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备唯一标识 每次安装生成一次 保存在本地
 */
public class DeviceUuidFactory
	{
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	private static String uuid;

	public DeviceUuidFactory(Context context)
		{
		// Locking on the class stops two first constructions from generating different ids.
		synchronized (DeviceUuidFactory.class)
			{
			if (uuid == null)
				{
				SharedPreferences prefs = context.getSharedPreferences(
						PREFS_FILE, Context.MODE_PRIVATE);
				uuid = prefs.getString(PREFS_DEVICE_ID, null);
				if (uuid == null)
					{
					uuid = UUID.randomUUID().toString();
					prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
					}
				}
			}
		}

	public String getUuid()
		{
		return uuid;
		}
	}
