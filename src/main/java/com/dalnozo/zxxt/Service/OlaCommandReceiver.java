/*
 * Reacts to shutdown, connectivity-change and boot broadcasts. At shutdown it saves traffic for
 * the current network type and zeroes two stored last-data values. On a network change it saves
 * traffic under the stored last_netId. At boot it stores the current type as that id and opens the
 * login screen.
 */
package com.dalnozo.zxxt.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.IXTATIX.OLA.Common.GetNetStyle;
import com.dalnozo.zxxt.Common.OlaSharePreference;
import com.dalnozo.zxxt.Common.OlaTrafficStats;
import com.dalnozo.zxxt.LoginActivity;

public class OlaCommandReceiver extends BroadcastReceiver {

	private OlaTrafficStats olaTrafficStats = null;// 流量统计
	private GetNetStyle getNetStyle = null; //获取网络类型
	private final String PHONE_START_UP = Intent.ACTION_BOOT_COMPLETED;
	private OlaSharePreference olaShare = null;
	
	@Override 
	public void onReceive(Context context, Intent intent) { 
		String action = intent.getAction();
		getNetStyle = new GetNetStyle(context);
		olaShare = OlaSharePreference.getOlaSharePreference(context);
		
		if(action == null){
			return;
		}
		//关机时保存流量数据，重置两个动态变量
		if(action.equals(Intent.ACTION_SHUTDOWN)){
			olaTrafficStats = OlaTrafficStats.getInstance(context);
			olaTrafficStats.saveTrafficStats(getNetStyle.getCurrentNetType());
			olaShare.editLong("download_last_data",0);
			olaShare.editLong("upload_last_data", 0);
		}
		//网络状态改变存储当前数据即切换网络时存
		if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			olaTrafficStats = OlaTrafficStats.getInstance(context);
			// Uses the stored id rather than the current network type.
			olaTrafficStats.saveTrafficStats(olaShare.getSPInt("last_netId"));
		}
		//设备开机出现登陆界面
		if(action.equals(PHONE_START_UP)){
			olaShare.editInt("last_netId", getNetStyle.getCurrentNetType());
			Intent i = new Intent(context,LoginActivity.class);
			// A receiver's context is not an activity, so starting one needs a new task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	} 

}
