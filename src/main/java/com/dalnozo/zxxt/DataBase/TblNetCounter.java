/*
 * Records network traffic samples in tblnetcounter and sums them over date ranges. Each insert
 * stores the network name ("wifi" or "GPRS"), type 0 for data or 1 for images, a direction, the
 * byte value and a "yyyy-MM-dd HH:mm:ss" timestamp. The count methods build a today, yesterday,
 * current-month or caller-supplied range with OLADate helpers and pass it to countData, which sums
 * flow_value for one network and type. The db field is reassigned and closed by each method, and a
 * static instance caches the first object created.
 */
package com.dalnozo.zxxt.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.IXTATIX.OLA.Common.GetNetStyle;
import com.IXTATIX.OLA.Common.OLADate;
import com.dalnozo.zxxt.R;

public class TblNetCounter {

	private DBhelper dBhelper = null;
	/**
	 * Reassigned at the start of every method and closed in its finally block, so it holds no open
	 * connection between calls.
	 */
	private SQLiteDatabase db;
	private final String TBL_NAME = "tblnetcounter";
	private final String WIFI = "wifi";
	private final String GPRS = "GPRS";
	private static TblNetCounter tblNetCounter;
	private Context mContext;
	
	public TblNetCounter(Context context){
		db = null;
		mContext = context;
		dBhelper = new DBhelper(context);
	}
	
	/**
	 * Later calls ignore their context argument and return the object bound to the context of the
	 * first call.
	 */
	public static TblNetCounter instance(Context context){
		if(tblNetCounter == null){
			tblNetCounter = new TblNetCounter(context);
		}
		return tblNetCounter;
	}
	
	/**
	 * 插入wifi数据
	 * @param upOrdown
	 * @param flow_value
	 * @return
	 */
	public boolean insertWifiData(int upOrdown, long flow_value){
		// Wifi data traffic is stored as type 0 with the caller's direction value.
		return insert(WIFI, 0, upOrdown, flow_value);
	}
	
	/**
	 * 插入gprs数据
	 * @param upOrdown
	 * @param flow_value
	 * @return
	 */
	public boolean insertGPRSData(int upOrdown, long flow_value){
		return insert(GPRS, 0, upOrdown, flow_value);
	}
	
	/**
	 * 插入图片数据 图片数据不区分上传或下载
	 * @param flow_value
	 * @return
	 */
	public boolean insertImgData(long flow_value){
		// Per the case comments 0 means mobile and 1 means wifi; any other value records nothing
		// and returns false. Image rows always store direction 0.
		int netType = new GetNetStyle(mContext).getCurrentNetType();
		switch (netType) {
		case 0: // 移动网络
			return insert(GPRS, 1,0, flow_value);

		case 1: // wifi
			return insert(WIFI, 1,0, flow_value);
		}
		return false;
	}
	
	/**
	 * 插入
	 * @param netStyle
	 * @param type
	 * @param upOrdown
	 * @param flow_value
	 * @return
	 */
	private boolean insert(String netStyle, int type, int upOrdown, long flow_value){
		try {
			db = dBhelper.getWritableDatabase();
			// Zero-padded fields ordered from year down to second make string order match time
			// order, which countData's range comparisons on the text column depend on.
			String curDate = OLADate.getCurrentDate("yyyy-MM-dd HH:mm:ss");
			// Values follow the column order of the INSERT below: net_style, type, upOrdown,
			// flow_value, date.
			Object[] obj = {netStyle, type, upOrdown, flow_value, curDate};
			db.execSQL("INSERT INTO tblnetcounter(net_style, type, upOrdown, flow_value, date)" +
					"values(?,?,?,?,?)", obj);
			
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still closes the database before false is returned.
			return false;
		}finally{
			if (db != null) {
				db.close();
			}
		}
		return true;
	}
	
	/**
	 * 统计wifi今天的数据流量
	 * @return
	 */
	public long countTodayWIFIData(){
		// countData takes the end of the range before the start, the reverse of the custom-date
		// methods' parameters.
		String nowDate = OLADate.getCurrentDate(null);
		String endDate = OLADate.getMaxTime(nowDate);
		String startDate = OLADate.getMinTime(nowDate);
		return countData(WIFI, endDate, startDate, 0);
	}
	
	/**
	 * 统计wifi今天的图片上传流量
	 * @return
	 */
	public long countTodayWIFIImgData(){
		String nowDate = OLADate.getCurrentDate(null);
		String endDate = OLADate.getMaxTime(nowDate);
		String startDate = OLADate.getMinTime(nowDate);
		return countData(WIFI, endDate, startDate, 1);
	}
	
	/**
	 * 统计wifi昨天的图片上传流量
	 * @return
	 */
	public long countYesterdayImgWifiData(){
		String nowDate = OLADate.getDateYesterday();
		String endDate = OLADate.getMaxTime(nowDate);
		String startDate = OLADate.getMinTime(nowDate);
		return countData(WIFI, endDate, startDate, 1);
	}
	
	/**
	 * 统计wifi昨天的地址以及其他数据上传流量
	 * @return
	 */
	public long countYesterdayWIFIData(){
		String nowDate = OLADate.getDateYesterday();
		String endDate = OLADate.getMaxTime(nowDate);
		String startDate = OLADate.getMinTime(nowDate);
		return countData(WIFI, endDate, startDate, 0);
	}
	
	/**
	 * 统计gprs今天的数据流量
	 * @return
	 */
	public long countTodayGPRSData(){
		String nowDate = OLADate.getCurrentDate(null);
		String endDate = OLADate.getMaxTime(nowDate);
		String startDate = OLADate.getMinTime(nowDate);
		return countData(GPRS, endDate, startDate, 0);
	}
	
	/**
	 * 统计gprs今天的图片上传数据流量
	 * @return
	 */
	public long countTodayGPRSImgData(){
		String nowDate = OLADate.getCurrentDate(null);
		String endDate = OLADate.getMaxTime(nowDate);
		String startDate = OLADate.getMinTime(nowDate);
		return countData(GPRS, endDate, startDate, 1);
	}
	
	/**
	 * 统计gprs昨天的数据流量
	 * @return
	 */
	public long countYesterdayGPRSData(){
		String nowDate = OLADate.getDateYesterday();
		String endDate = OLADate.getMaxTime(nowDate);
		String startDate = OLADate.getMinTime(nowDate);
		return countData(GPRS, endDate, startDate, 0);
	}
	
	/**
	 * 统计gprs昨天的图片上传数据流量
	 * @return
	 */
	public long countYesterdayGPRSImgData(){
		String nowDate = OLADate.getDateYesterday();
		String endDate = OLADate.getMaxTime(nowDate);
		String startDate = OLADate.getMinTime(nowDate);
		return countData(GPRS, endDate, startDate, 1);
	}
	/**
	 * 统计gprs本月的数据流量
	 * @return
	 */
	public long countMonthGPRSData(){
		// The month range comes from OLADate's min and max month dates of the current date.
		String endDate = OLADate.getMaxMonthDate(OLADate.getCurrentDate(null), 0);
		String startDate = OLADate.getMinMonthDate(OLADate.getCurrentDate(null), 0);
		return countData(GPRS, endDate, startDate, 0);
	}
	
	/**
	 * 统计gprs本月图片上传的数据流量
	 * @return
	 */
	public long countMonthGPRSImgData(){
		String endDate = OLADate.getMaxMonthDate(OLADate.getCurrentDate(null), 0);
		String startDate = OLADate.getMinMonthDate(OLADate.getCurrentDate(null), 0);
		return countData(GPRS, endDate, startDate, 1);
	}
	
	/**
	 * 统计wifi本月数据流量
	 * @return
	 */
	public long countMonthWIFIData(){
		String endDate = OLADate.getMaxMonthDate(OLADate.getCurrentDate(null), 0);
		String startDate = OLADate.getMinMonthDate(OLADate.getCurrentDate(null), 0);
		return countData(WIFI, endDate, startDate, 0);
	}
	
	/**
	 * 统计wifi本月图片上传的数据流量
	 * @return
	 */
	public long countMonthWIFIImgData(){
		String endDate = OLADate.getMaxMonthDate(OLADate.getCurrentDate(null), 0);
		String startDate = OLADate.getMinMonthDate(OLADate.getCurrentDate(null), 0);
		return countData(WIFI, endDate, startDate, 1);
	}
	
	/**
	 * 统计gprs 自定义时间的流量统计
	 * @param startDate 开始日期
	 * @param endDate 结束日期
	 * @return
	 */
	public long countCustomDateGPRSData(String startDate, String endDate){
		// A comparison result of -1 or less rejects the range with a toast and returns -1, which
		// callers can tell apart from a real total of 0.
		if(OLADate.DateCompare(endDate, startDate) <= -1){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.endMax), 
					Toast.LENGTH_SHORT).show();
			return -1;
		}else{
			// The caller's dates are widened with OLADate's min and max time before being compared
			// with the stored timestamps.
			startDate = OLADate.getMinTime(startDate);
			endDate = OLADate.getMaxTime(endDate);
			return countData(GPRS, endDate, startDate, 0);	
		}
	}
	
	/**
	 * 统计wifi 自定义时间的流量统计
	 * @param startDate 开始日期
	 * @param endDate 结束日期
	 * @return
	 */
	public long countCustomDateWIFIData(String startDate, String endDate){
		if(OLADate.DateCompare(endDate, startDate) <= -1){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.endMax), 
					Toast.LENGTH_SHORT).show();
			return -1;
		}else{
			startDate = OLADate.getMinTime(startDate);
			endDate = OLADate.getMaxTime(endDate);
			return countData(WIFI, endDate, startDate, 0);	
		}
	}
	
	/**
	 * 统计wifi图片上传流量自定义时间的流量统计
	 * @param startDate 开始日期
	 * @param endDate 结束日期
	 * @return
	 */
	public long countCustomDateWIFIImgData(String startDate, String endDate){
		if(OLADate.DateCompare(endDate, startDate) <= -1){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.endMax),
					Toast.LENGTH_SHORT).show();
			return -1;
		}else{
			startDate = OLADate.getMinTime(startDate);
			endDate = OLADate.getMaxTime(endDate);
			return countData(WIFI, endDate, startDate, 1);
		}
	}
	

	/**
	 * 统计gprs图片上传流量自定义时间的流量统计
	 * @param startDate 开始日期
	 * @param endDate 结束日期
	 * @return
	 */
	public long countCustomDateGPRSImgData(String startDate, String endDate){
		if(OLADate.DateCompare(endDate, startDate) <= -1){ 
			Toast.makeText(mContext, mContext.getResources().getString(R.string.endMax), 
					Toast.LENGTH_SHORT).show();
			return -1;
		}else{
			startDate = OLADate.getMinTime(startDate);
			endDate = OLADate.getMaxTime(endDate);
			return countData(GPRS, endDate, startDate, 1);
		}
	}
	
	/**
	 * 统计某时间段某个网络的流量
	 * @param net_style 流量类型 wifi OR GPRS
	 * @param endDate 结束时间
	 * @param startDate 开始时间
	 * @param type 0 数据流量 1 图片流量
	 * @return
	 */
	private long countData(String net_style, String endDate, String startDate, int type){
		Cursor cursor;
		long count = 0;
		try {
			db = dBhelper.getReadableDatabase();
			// Network name and dates are bound as strings and compared as text, with both bounds
			// inclusive; type is an int appended into the SQL.
			String sql = "SELECT SUM(flow_value) FROM tblnetcounter WHERE net_style = ? " +
					"AND date >= ? AND date <= ? AND type = "+ type;
			String[] seletions = new String[]{net_style, startDate, endDate};
			cursor = db.rawQuery(sql, seletions);
			while(cursor.moveToNext()){
				// The aggregate yields a single row; count stays 0 if the query fails.
				count = cursor.getLong(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null) {
				db.close();
			}
		}
		return count;
	}
	
	/**
	 * 查找第一次有上网记录的时间
	 * @return
	 */
	public String selectFirsDate(){
		Cursor cursor;
		String firsDate = "";
		try {
			db = dBhelper.getReadableDatabase();
			// Ascending text order on date gives the earliest stored timestamp; the result is an
			// empty string when the table is empty or the query fails.
			String sql = "SELECT date FROM tblnetcounter ORDER BY date LIMIT 1";
			cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				firsDate = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null) {
				db.close();
			}
		}
		return firsDate;
	}
	
	/**
	 * Deletes every traffic sample for both networks and both types, and returns true only when no
	 * exception occurred.
	 */
	public boolean clear(){
		try {
			db = dBhelper.getReadableDatabase();
			String sql = "DELETE FROM tblnetcounter";
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			if (db != null) {
				db.close();
			}
		}
		return true;
	}
}
