/*
 * Shows a two-row table of mobile-data and WiFi traffic for this month, today and yesterday, each
 * split into image bytes, other bytes and total, plus a date-range query and a reset. onCreate
 * builds the views and adapter, then starts MyThread. MyThread saves the current traffic to the
 * database, sums it and posts one row per network to mHandler. The handler appends those rows on
 * the main thread, and a last message refreshes the list and the start-date text. The search and
 * clear buttons query or reset the database directly on the main thread, and JoinToMap hands its
 * result back through the shared map field.
 */
package com.dalnozo.zxxt;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.IXTATIX.OLA.Common.GetNetStyle;
import com.IXTATIX.OLA.Common.OLADate;
import com.dalnozo.zxxt.Adapter.MyListView;
import com.dalnozo.zxxt.Common.OlaSharePreference;
import com.dalnozo.zxxt.Common.OlaTrafficStats;
import com.dalnozo.zxxt.DataBase.TblNetCounter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class TrafficStatsActivity extends OlaActivity implements View.OnClickListener {
	private Context mContext;
	private Context context;
	private MyListView myListView = null;
	private TextView tv_date_from = null;
	private TextView tv_clear = null;
	private TextView tv_back = null;
	private TextView tv_title = null;
	private Button btn_start_time = null;
	private Button btn_end_time = null;
	private TextView tv_start_time = null;
	private TextView tv_end_time = null;
	private Button btn_search = null;
	private TextView tv_search_gprs = null;
	private TextView tv_search_wifi = null;
	private TextView tv_search_img_gprs = null;
	private TextView tv_search_img_wifi = null;
	private RelativeLayout re_search = null;
	/**
	 * Reassigned from TblNetCounter.instance by both the worker thread and the click handlers, so
	 * it holds whichever instance was fetched last.
	 */
	private TblNetCounter tblNetCounter = null;
	private SimpleAdapter adapter = null;
	/**
	 * Backing rows of the adapter; it is changed only on the main thread, in the handler and in
	 * the clear branch of onClick.
	 */
	private ArrayList<HashMap<String, Object>> list = null;
	/* 子线程 */
	private MyThread myThread = null;
	/* 获取日期实例 */
	private Calendar mcalendar = Calendar.getInstance();
	/*开始时间*/
	private String start_date;
	
	/* 全局变量值 */
	private String gprs_style = "";
	private String wifi_style = "";
	/**
	 * Output slot of JoinToMap: each call replaces it with a new map, so a caller must post it or
	 * add it to list before the next call.
	 */
	private HashMap<String, Object> map = null;

	/* 主线程消息传递对象：0 刷新列表和统计起始时间，1 添加一行数据 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is built by a field initializer while the activity is constructed on the
			// main thread, so it runs on the main Looper and may touch list and adapter.
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				tv_date_from.setText(getResources().getString(R.string.count_start_time_01)
						+ start_date + getResources().getString(R.string.count_start_time_02));
				break;
			case 1:
				// The row appended is the map sent with this message, the JoinToMap result it was
				// posted for.
				list.add((HashMap<String, Object>) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 子线程 异步获取流量统计数据
	 * 返回数据到主线程
	 */
	private class MyThread extends Thread{
		@Override
		public void run() {
			super.run();
			// Gives this background thread a Looper. After the results are posted it is quit, so
			// Looper.loop at the end returns and the thread ends.
			Looper.prepare();
			//获取流量统计数据，并且存入数据库
			OlaTrafficStats olaTrafficStats = new OlaTrafficStats(mContext);
			// Saves the current counters before the sums below are read, so those sums include
			// traffic up to this moment.
			olaTrafficStats.saveTrafficStats(new GetNetStyle(mContext).getCurrentNetType());
			tblNetCounter = TblNetCounter.instance(mContext);
			/*计算并统计GPRS网络流量*/
			long month_total_img_gprs = tblNetCounter.countMonthGPRSImgData();
			long today_total_img_gprs = tblNetCounter.countTodayGPRSImgData();
			long yesterday_total_img_gprs = tblNetCounter.countYesterdayGPRSImgData();
			long month_total_gprs = tblNetCounter.countMonthGPRSData();
			long today_total_gprs = tblNetCounter.countTodayGPRSData();
			// Each "other" value is the total minus the image part; if the image sum exceeds the
			// total, the negative difference is shown as "0" by ByteChageForMb.
			long yesterday_total_gprs = tblNetCounter.countYesterdayGPRSData();
			//将GPRS流量统计数据封装存入maps中
			JoinToMap(gprs_style, ByteChageForMb(month_total_img_gprs), ByteChageForMb(month_total_gprs-month_total_img_gprs),
					ByteChageForMb(month_total_gprs), ByteChageForMb(today_total_img_gprs), ByteChageForMb(today_total_gprs-today_total_img_gprs), 
					ByteChageForMb(today_total_gprs), ByteChageForMb(yesterday_total_img_gprs), 
					ByteChageForMb(yesterday_total_gprs-yesterday_total_img_gprs),
					ByteChageForMb(yesterday_total_gprs));
			// The message keeps a reference to the GPRS map, so the next JoinToMap call, which
			// replaces the field, does not change the posted row.
			mHandler.sendMessage(mHandler.obtainMessage(1, map));
			//数据库读取并统计WIFI流量
			long today_total_wifi = tblNetCounter.countTodayWIFIData();
			long yesterday_total_wifi = tblNetCounter.countYesterdayWIFIData();
			long month_total_wifi = tblNetCounter.countMonthWIFIData();
			long month_total_wifi_img = tblNetCounter.countMonthWIFIImgData();
			long today_total_wifi_img = tblNetCounter.countTodayWIFIImgData();
			long yesterday_total_wifi_img = tblNetCounter.countYesterdayImgWifiData();
			//将WIFI流量统计数据封装存入maps中
			JoinToMap(wifi_style, ByteChageForMb(month_total_wifi_img), ByteChageForMb(month_total_wifi-month_total_wifi_img),
					ByteChageForMb(month_total_wifi), ByteChageForMb(today_total_wifi_img), ByteChageForMb(today_total_wifi-today_total_wifi_img), 
					ByteChageForMb(today_total_wifi), ByteChageForMb(yesterday_total_wifi_img), 
					ByteChageForMb(yesterday_total_wifi-yesterday_total_wifi_img),
					ByteChageForMb(yesterday_total_wifi));
			// The WiFi row is posted second, so the list ends up GPRS first and WiFi second, the
			// same order the clear branch rebuilds.
			mHandler.sendMessage(mHandler.obtainMessage(1, map));
			start_date = tblNetCounter.selectFirsDate();
			// start_date is assigned before this message is sent, and messages from one thread are
			// handled in order, so the refresh runs after both rows are in list.
			mHandler.sendEmptyMessage(0);
			Looper.myLooper().quitSafely();// 事情做完，让下面的 loop 随即返回，线程结束
			Looper.loop();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trafficstats);
		mContext = TrafficStatsActivity.this;
		// init must run before the thread starts, because the thread reads gprs_style and
		// wifi_style and the handler uses list and adapter, all of which init sets.
		init();
		myThread = new MyThread();
		myThread.start();
	}

	/**
	 * 初始化
	 */
	private void init() {
		context = mContext;
		tblNetCounter = new TblNetCounter(context);
		myListView = (MyListView) findViewById(R.id.myListView);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_date_from = (TextView) findViewById(R.id.date_from);
		tv_clear = (TextView) findViewById(R.id.tv_refresh);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_clear.setVisibility(View.VISIBLE);
		tv_clear.setText(getResources().getString(R.string.clear));
		tv_title.setText(getResources().getString(R.string.net_counter));
		btn_start_time = (Button) findViewById(R.id.btn_start_time);
		btn_end_time = (Button) findViewById(R.id.btn_end_time);
		btn_search = (Button) findViewById(R.id.btn_search);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_search_gprs = (TextView) findViewById(R.id.tv_search_gprs);
		tv_search_wifi = (TextView) findViewById(R.id.tv_search_wifi);
		re_search = (RelativeLayout) findViewById(R.id.re_search);
		tv_search_img_gprs = (TextView) findViewById(R.id.tv_img_gprs);
		tv_search_img_wifi = (TextView) findViewById(R.id.tv_img_wifi);
		// Both ends default to today in yyyy-MM-dd form, the same form selectdate writes and the
		// search passes to the query methods.
		tv_start_time.setText(OLADate.getCurrentDate("yyyy-MM-dd"));//默认时间
		tv_end_time.setText(OLADate.getCurrentDate("yyyy-MM-dd"));//默认时间
		tv_clear.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		btn_end_time.setOnClickListener(this);
		btn_start_time.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		gprs_style = getResources().getString(R.string.mobile_net);// 网络类型
		wifi_style = getResources().getString(R.string.wifi);// 网络类型
		list = new ArrayList<HashMap<String, Object>>();
		/* 初始化 */
		for (int i = 0; i < 2; i++) {
			String net_style = "";
			if (i == 0) {
				net_style = gprs_style;
			}
			if (i == 1) {
				net_style = wifi_style;
			}
			JoinToMap(net_style, "0", "0", "0", "0", "0", "0", "0", "0", "0");
		}
		/* 初始化适配器 */
		adapter = new SimpleAdapter(mContext, list, R.layout.activity_trafficstats_list,
				new String[] { "net_style", "month_img", "month_other", "month_total",
						"today_img", "today_other", "today_total",
						"yesterday_img", "yesterday_other", "yesterday_total", }, new int[] {
						R.id.net_style, R.id.tv_month_img, R.id.tv_month_other, R.id.tv_total,
						R.id.tv_today_img,R.id.tv_today_other, R.id.tv_today_total,
						R.id.tv_yesterday_img, R.id.tv_yesterday_other, R.id.tv_yesterday_total, });
		// The adapter pairs each key with the view id at the same index of the two arrays, so a
		// new JoinToMap key needs an entry in both.
		myListView.setAdapter(adapter);
	}

	/**
	 * 封装必要字段数据
	 * 
	 * @param net_style
	 * @param month_total
	 * @param today_total
	 * @param yesterday_total
	 */
	private void JoinToMap(String net_style, String month_img, String month_other,
			String month_total, String today_img, String today_other,String today_total,
			String yesterday_img, String yesterday_other,String yesterday_total) {
		// A fresh map on each call leaves maps that were already posted or added to list
		// unchanged.
		map = new HashMap<String, Object>();
		map.put("net_style", net_style);
		map.put("month_img", month_img);
		map.put("month_other", month_other);
		map.put("month_total", month_total);
		map.put("today_img", today_img);
		map.put("today_other", today_other);
		map.put("today_total", today_total);
		map.put("yesterday_img", yesterday_img);
		map.put("yesterday_other", yesterday_other);
		map.put("yesterday_total", yesterday_total);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			// Returns RESULT_OK to the caller with an empty intent.
			Intent intent0 = new Intent();
			setResult(RESULT_OK, intent0);
			finish();
			break;
		case R.id.btn_start_time:
			// 起始时间
			selectdate(tv_start_time);
			break;
		case R.id.btn_end_time:
			// 结束时间
			selectdate(tv_end_time);
			break;
		case R.id.btn_search:
			//统计查询
			tblNetCounter = TblNetCounter.instance(mContext);
			// The range ends are passed exactly as the two text views show them.
			long gprs = tblNetCounter.countCustomDateGPRSData(tv_start_time.getText().toString(), 
					tv_end_time.getText().toString());
			// A result of -1 leaves the field showing its previous value instead of a number; the
			// other three queries below follow the same rule.
			if(gprs != -1){
				tv_search_gprs.setText(ByteChageForMb(gprs));
			}
			long wifi = tblNetCounter.countCustomDateWIFIData(tv_start_time.getText().toString(),
					tv_end_time.getText().toString());
			if(wifi != -1){
				tv_search_wifi.setText(ByteChageForMb(wifi));
			}
			//图片和其他
			long gprsImg = tblNetCounter.countCustomDateGPRSImgData(tv_start_time.getText().toString(), 
					tv_end_time.getText().toString());
			if(gprsImg != -1){
				tv_search_img_gprs.setText(ByteChageForMb(gprsImg));
			}
			long wifiImg = tblNetCounter.countCustomDateWIFIImgData(tv_start_time.getText().toString(),
					tv_end_time.getText().toString());
			if(wifiImg != -1){
				tv_search_img_wifi.setText(ByteChageForMb(wifiImg));
			}
			// The results panel is shown after all four queries, even when some of them returned
			// -1.
			re_search.setVisibility(View.VISIBLE);
			break;

		case R.id.tv_refresh:
			//清空所有数据
			tblNetCounter = TblNetCounter.instance(mContext);
			//清空数据后重新插入新数据
			if(tblNetCounter.clear()){
				//清空后重新获取基准流量数据
				OlaSharePreference olaSharePreference = OlaSharePreference.getOlaSharePreference(context);
				// Reads the stored app UID's cumulative receive and send byte counts from
				// TrafficStats and stores them as the last-seen values, together with the current
				// network type, once the table is empty.
				int APP_uid = olaSharePreference.getSPInt("APP_UID");
				long startDowndata = TrafficStats.getUidRxBytes(APP_uid);
				long startUpdata = TrafficStats.getUidTxBytes(APP_uid);
				olaSharePreference.editLong("download_last_data", startDowndata);
				olaSharePreference.editLong("upload_last_data", startUpdata);
				//重新获取网络状态
				int net_status = new GetNetStyle(mContext).getCurrentNetType();
				olaSharePreference.editInt("last_netId", net_status);
				// Rebuilds the table as two zero rows in GPRS, WiFi order; here each map is added
				// right after JoinToMap builds it. The start-date text is not changed.
				list.clear();
				/* 初始化 */
				for (int i = 0; i < 2; i++) {
					String net_style = "";
					if (i == 0) {
						net_style = gprs_style;
					}
					if (i == 1) {
						net_style = wifi_style;
					}
					JoinToMap(net_style, "0", "0", "0", "0", "0", "0", "0","0", "0");
					list.add(map);
				}
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 *流量单位转换
	 * @param bytes
	 * @return
	 */
	private String ByteChageForMb(long bytes){
		// Zero and negative counts both give "0".
		if(bytes <= 0){
			return "0";
		}
		if(bytes < 1024){
			return bytes+"byte";
		}else{
			// "###.##" keeps at most two decimals and drops trailing zeros, so 1536 bytes gives
			// 1536 / 1024 = "1.5KB" and 1572864 bytes gives "1.5MB".
			DecimalFormat dcmFormat = new DecimalFormat("###.##");  
			String had_use_data ="0";
			if(bytes < 1048576 && bytes >=1024){
				had_use_data = dcmFormat.format((float) bytes/ 1024) + "KB";
			} 
			if(bytes>=1048576){
				had_use_data = dcmFormat.format((float) bytes/ 1048576) + "MB";
			}
			// The checks run in order, so for 1073741824 bytes and up the GB text overwrites the
			// MB text: 1610612736 bytes gives "1.5GB".
			if(bytes>=1073741824){
				had_use_data = dcmFormat.format((float) bytes/ 1073741824) + "GB";	
			}
		return had_use_data;	
		}
	}
	
	
	/**
	 * 选择日期, 			
	 * 加入日期选择框
	 * @param textView
	 */
	private void selectdate(final TextView textView) {
		// The dialog opens on the date held by mcalendar, which is fixed when the activity is
		// created, not on the date already shown in textView.
		MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						String month;
						String whichDay;
						// monthOfYear counts from 0 and both parts are zero-padded, so monthOfYear
						// 2 and dayOfMonth 5 give "-03-05".
						if(monthOfYear+1<10){
							month = "0"+(monthOfYear+1);
						}else {
							month = (monthOfYear+1)+"";
						}
						if(dayOfMonth<10){
							whichDay = "0"+dayOfMonth;
						}else {
							whichDay = dayOfMonth +"";
						}
						textView.setText(year + "-" + month + "-" + whichDay);// 月从0开始计算，所以要+1，日
					}
				}, mcalendar.get(Calendar.YEAR), mcalendar.get(Calendar.MONTH)
						, mcalendar.get(Calendar.DAY_OF_MONTH));// 初始化年月日
		datePickerDialog.show();// 显示
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
	
	/**
	 * 自定义日期选择框
	 */
	public class MyDatePickerDialog extends DatePickerDialog { 
	        
	    //带主题参数的构造函数
		public MyDatePickerDialog(Context context, int theme,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		}
		
		/*
		 * 默认构造函数，并添加确定按钮
		 */
		 public MyDatePickerDialog(Context context,OnDateSetListener listener,  
		            int year, int monthOfYear, int dayOfMonth) {  
		        super(context, listener, year, monthOfYear, dayOfMonth);  
		        
		        // Passes the dialog itself as the listener for this button, so DatePickerDialog's
		        // own click handling reports the picked date to the callback.
		        setButton(getResources().getString(R.string.ok), this); 
		    }  
		
	}

}
