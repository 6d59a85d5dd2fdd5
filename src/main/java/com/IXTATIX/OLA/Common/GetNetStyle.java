/*
 * Classifies the active network connection as wifi, mobile or none, using the connectivity
 * service.
 */
package com.IXTATIX.OLA.Common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 获取网络类型
 */
public class GetNetStyle
	{
	private Context context;

	public GetNetStyle(Context context)
		{
		this.context = context;
		}

	// 1 wifi, 0 移动网络, -1 无连接
	public int getCurrentNetType()
		{
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that is present but not connected counts as none; any connected type other
		// than wifi, such as ethernet, returns 0.
		if (info == null || !info.isConnected())
			return -1;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
		}
	}
