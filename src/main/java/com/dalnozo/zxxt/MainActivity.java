/*
 * Hosts the main screen as three tabs, each an embedded activity, switched by a radio group. It
 * listens for the same ACTION_LOGIN broadcast as the login screen. Any message is toasted, msgid
 * -2 or -1 schedules a return to login five seconds later through the handler, and every such
 * broadcast is relayed as UPDATE_WEBVIEW_BROADCASE. Activity results are forwarded to the current
 * tab when that tab implements OnTabActivityResultListener.
 */
package com.dalnozo.zxxt;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.Common.Exit;
import com.dalnozo.zxxt.Interface.OnTabActivityResultListener;

public class MainActivity extends TabActivity {
	private Context context = null;
	private TabHost tabHost = null;
	private RadioGroup radioGroup = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		// init must run after the radio group is found, since it attaches the tab-switch listener
		// to it.
		init();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CommonValue.ACTION_LOGIN);
		ContextCompat.registerReceiver(this, broadcastReceiver, filter,
				ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	// 初始化TableHost页面
	private void init() {
		// Tab tags are the same string resources as the indicators, and the radio listener selects
		// tabs by those tags, so the two must stay in step.
		tabHost = getTabHost();
		// 工作台
		Intent workIntent = new Intent().setClass(this, WorkDirActivity.class);
		TabHost.TabSpec workSpec = tabHost
				.newTabSpec(getResources().getString(R.string.workspace))
				.setIndicator(getResources().getString(R.string.workspace))
				.setContent(workIntent);
		tabHost.addTab(workSpec);

		// 个人信息
		Intent userInfoIntent = new Intent().setClass(this,
				UserInfoActivity.class);
		TabHost.TabSpec userInfoSpec = this.tabHost
				.newTabSpec(
						this.getResources().getString(R.string.self_info))
				.setIndicator(
						this.getResources().getString(R.string.self_info))
				.setContent(userInfoIntent);
		this.tabHost.addTab(userInfoSpec);

		// 更多
		Intent moreIntent = new Intent().setClass(this,
				MoreInfoActivity.class);
		TabHost.TabSpec moreSpec = this.tabHost
				.newTabSpec(
						this.getResources().getString(R.string.more))
				.setIndicator(
						this.getResources().getString(R.string.more))
				.setContent(moreIntent);
		this.tabHost.addTab(moreSpec);

		this.radioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.main_workdir:
							tabHost.setCurrentTabByTag(getResources()
									.getString(R.string.workspace));
							break;
						case R.id.main_userinfo:
							tabHost.setCurrentTabByTag(getResources()
									.getString(R.string.self_info));
							break;
						case R.id.main_more:
							tabHost.setCurrentTabByTag(getResources()
									.getString(R.string.more));
							break;
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// onCreate always registers the receiver, so it is unregistered here without exception
		// handling.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back calls Exit.exit and then still passes the key on to the superclass.
		case KeyEvent.KEYCODE_BACK:
			Exit.exit(this);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	// this is the receiver
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(CommonValue.ACTION_LOGIN)) {

				// A missing msgid defaults to -6, which is neither -2 nor -1, so such a broadcast
				// is only toasted and relayed.
				int msgid = intent.getIntExtra("msgid", -6);
				String msg = (intent.getStringExtra("msg") != null ? intent
						.getStringExtra("msg") : "");
				if (msg.length() > 0) {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}

				if (msgid == -2 || msgid == -1) {
					Thread thread = new Thread() {
						public void run() {
							// quitSafely before loop makes loop return at once, ending the thread.
							// The message goes to handler, which belongs to the main thread, so
							// Exit.returnToLogin runs there after 5000 ms.
							Looper.prepare();

							try {
								sleep(5000);
								handler.sendEmptyMessage(0);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Looper.myLooper().quitSafely();// 事情做完，让下面的 loop 随即返回，线程结束
							Looper.loop();
						}
					};
					thread.start();
				}

				// Sent for every ACTION_LOGIN broadcast, whatever its msgid.
				Intent updateWebViewIntent = new Intent();
				updateWebViewIntent
						.setAction(CommonValue.UPDATE_WEBVIEW_BROADCASE);
				MainActivity.this.sendBroadcast(updateWebViewIntent);
			}
		}
	};

	/**
	 * Created on the main thread as a field of the activity; message 0 sends the user back to the
	 * login screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Exit.returnToLogin(context);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results arrive at this host activity and are handed on to whichever tab is showing if it
		// implements the listener; otherwise they are dropped.
		Activity activity = getLocalActivityManager().getCurrentActivity();
		if (activity instanceof OnTabActivityResultListener) {
			((OnTabActivityResultListener) activity).OnTabActivityResult(
					requestCode, resultCode, data);
		}
	}
}
