/*
 * Shows the settings screen with the version text, a banner for a newer offline package, and rows
 * that open other screens, check for app updates, clear the cache or database, switch account or
 * exit. All clicks go through onClick, and choices that need confirmation open PopDeleActivity and
 * are finished in onActivityResult by request code. The version stored per user in TblUserInfoData
 * is compared with the version held by OlaApplication in onStart and again on each offline-package
 * broadcast, so the banner follows a download finished by OlaActivity.
 */
package com.dalnozo.zxxt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnozo.zxxt.Common.ClearCache;
import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.Common.Exit;
import com.dalnozo.zxxt.Common.OlaApplication;
import com.dalnozo.zxxt.Common.OlaPackageInfo;
import com.dalnozo.zxxt.DataBase.DBhelper;
import com.dalnozo.zxxt.DataBase.TblUserInfoData;
import com.dalnozo.zxxt.PopActivity.PopDeleActivity;
import com.dalnozo.zxxt.Update.UpdateThread;

public class MoreInfoActivity extends OlaActivity implements View.OnClickListener{
	private TextView tv_notification=null;//消息通知
	private TextView tv_netcounter=null;//联网计数
	private TextView tv_appname=null;//应用名称
	private TextView tv_trafficstats=null;//流量统计
	
	private TextView tv_checkzip=null;//更新离线包
	private RelativeLayout re_newzip=null;
	
	private TextView tv_checkupdate=null;//检查更新
	private TextView tv_about=null;//关于
	private TextView tv_clearCache=null;//清除缓存
	private TextView tv_cleardatabases=null;//清除数据库
	private TextView tv_exchange=null;//切换账号
	private TextView tv_exit=null;//退出
	private TextView tv_currentver=null;
	private Context context=null;
	/**
	 * Request codes tell onActivityResult which screen returned; results for REQUEST_CODE fall to
	 * the default case and are ignored.
	 */
	private final int REQUEST_CODE=1;
	private final int EXCHANGE_ACCOUNT_REQUEST_CODE=2;
	private final int ZIP_UPDATE_REQUEST_CODE=3;
	private OlaApplication olaApp=null;
	private TblUserInfoData tblUserInfoData=null;
	/**
	 * Both versions are refreshed in onStart and in mBroadcastReceiver and read by the tv_checkzip
	 * click, so that dialog text reflects the last refresh.
	 */
	private int oldZipVer=0;
	private int newZipVer=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		context=this;
		init();
	}
	
	/**
	 * Needs context set first; the receiver registered at the end stays registered until onDestroy
	 * unregisters it.
	 */
	private void init(){
		
		OlaPackageInfo packageInfo = new OlaPackageInfo(context);
		tv_notification=(TextView)this.findViewById(R.id.tv_notification);
		tv_netcounter=(TextView)this.findViewById(R.id.tv_netcounter);
		tv_appname=(TextView)this.findViewById(R.id.tv_appname);
		tv_trafficstats=(TextView)this.findViewById(R.id.tv_trafficstats);
		tv_checkupdate=(TextView)this.findViewById(R.id.tv_checkupdate);
		tv_about=(TextView)this.findViewById(R.id.tv_about);
		tv_clearCache=(TextView)this.findViewById(R.id.tv_clearcache);
		tv_cleardatabases=(TextView)this.findViewById(R.id.tv_cleardatabases);
		tv_exchange=(TextView)this.findViewById(R.id.tv_exchange);
		tv_exit=(TextView)this.findViewById(R.id.tv_exit);
		tv_currentver=(TextView)this.findViewById(R.id.tv_currentver);
		tv_currentver.setText(packageInfo.getVersionName());
		
		tv_checkzip=(TextView)this.findViewById(R.id.tv_checkzip);
		re_newzip=(RelativeLayout)this.findViewById(R.id.re_newzip);
		
		tv_exchange.setOnClickListener(this);
		tv_notification.setOnClickListener(this);
		tv_netcounter.setOnClickListener(this);
		tv_clearCache.setOnClickListener(this);
		tv_cleardatabases.setOnClickListener(this);
		tv_trafficstats.setOnClickListener(this);
		tv_checkupdate.setOnClickListener(this);
		tv_checkzip.setOnClickListener(this);
		tv_about.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
		tv_appname.setText("示例科技");
		
		IntentFilter filter = new IntentFilter();
		// Listens for the broadcast that OlaActivity's zipHandler sends after an offline package
		// has been extracted.
		filter.addAction(CommonValue.UPDATE_WEBVIEW_BROADCASE);
		registerReceiver(mBroadcastReceiver, filter);
		
	}
	
	@Override
	protected void onStart() {
		// Reads the versions before super.onStart, so the banner is reset each time the screen
		// becomes visible; e.g. stored 3 and current 5 show it, while 5 and 5 hide it.
		if(olaApp==null)
			olaApp=(OlaApplication)this.getApplicationContext();
		if(tblUserInfoData==null)
			tblUserInfoData=new TblUserInfoData(context);
		
		
		// The user id string is parsed as an int, so a non-numeric id throws NumberFormatException
		// here.
		oldZipVer=tblUserInfoData.getZipVer(Integer.parseInt(olaApp.getUser_id()));
		newZipVer=olaApp.cur_zipVersion;
		if(oldZipVer<newZipVer){
			re_newzip.setVisibility(View.VISIBLE);
		}
		else{
			re_newzip.setVisibility(View.GONE);
		}
		
		super.onStart();
	}



	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_about:
			startActivityForResult(new Intent(context, CopyRightActivity.class),REQUEST_CODE);
			break;
		case R.id.tv_trafficstats:
			startActivityForResult(new Intent(context,TrafficStatsActivity.class),REQUEST_CODE);
			break;
		case R.id.tv_checkupdate:
			UpdateThread up=new UpdateThread(context, true);
			up.start();
			break;
		case R.id.tv_checkzip:
			// Any difference between the versions, higher or lower, picks the update prompt, and
			// equal versions pick the up-to-date text; either way the dialog opens, and confirming
			// it starts a download.
			String newestText=context.getResources().getString(R.string.zip_newest);
			String msgText="";
			if(oldZipVer!=newZipVer)
				msgText=context.getResources().getString(R.string.update_zip);
			else
				msgText=newestText;
			Intent intent=new Intent(this,PopDeleActivity.class);
			intent.putExtra("msg", msgText);
			startActivityForResult(intent,ZIP_UPDATE_REQUEST_CODE);
			break;
		case R.id.tv_clearcache:
			// Cleaning runs on a new thread; handler was created with the main thread's Looper, so
			// the completion Toast is shown on the UI thread.
			new Thread(){
				public void run() {
					super.run();
					Looper.prepare();
					ClearCache.cleanInternalCache(context);
					handler.sendEmptyMessage(0);
					Looper.myLooper().quitSafely();// 事情做完，让下面的 loop 随即返回，线程结束
					Looper.loop();
				};
			
			}.start();
			break;
		case R.id.tv_cleardatabases:
			new Thread(){
				public void run() {
					super.run();
					Looper.prepare();
					// Deletes the database file by name, then builds a new DBhelper on the same
					// context before reporting completion through handler.
					ClearCache.cleanDbByName(context,"OLA.db");
					DBhelper dbHelper=new DBhelper(context);
					handler.sendEmptyMessage(0);
					Looper.myLooper().quitSafely();// 事情做完，让下面的 loop 随即返回，线程结束
					Looper.loop();
				};
			
			}.start();
			break;

		case R.id.tv_exit:
			Exit.exit(context);
			break;
		case R.id.tv_exchange:
			Intent i=new Intent(this,PopDeleActivity.class);
			i.putExtra("msg", getResources().getString(R.string.exchange_sure));
			startActivityForResult(i,EXCHANGE_ACCOUNT_REQUEST_CODE);
			break;
		default:
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the confirmation screen acts; a cancelled dialog leaves the account
		// and the package unchanged.
		switch (requestCode) {
		case EXCHANGE_ACCOUNT_REQUEST_CODE:
			if(resultCode==RESULT_OK){
				Exit.returnToLogin(this);
			}
			break;
		case ZIP_UPDATE_REQUEST_CODE:
			if(resultCode==RESULT_OK){
				// Passing false skips the version and file check in DownLoadZip, so the download
				// starts even when the versions match, unless one is already running or no package
				// URL is stored.
				DownLoadZip(this,false);
			}
			break;
		default:
			break;
		}
	};

	
	/**
	 * 离线包更新广播
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// After extraction the stored version has just been set to the current one, so this
			// usually hides the banner; unlike onStart, any mismatch here shows it.
			if(CommonValue.UPDATE_WEBVIEW_BROADCASE.equals(action)){
				oldZipVer=tblUserInfoData.getZipVer(Integer.parseInt(olaApp.getUser_id()));
				newZipVer=olaApp.cur_zipVersion;
				if(oldZipVer!=newZipVer){
					re_newzip.setVisibility(View.VISIBLE);
				}
				else{
					re_newzip.setVisibility(View.GONE);
				}
			}
		}
	};
	
	/**
	 * Built on the main thread while the activity is constructed; every message, whatever its what
	 * value, shows the same clear_finish Toast.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(context, getResources().getString(R.string.clear_finish), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	
}
