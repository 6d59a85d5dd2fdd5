/*
 * Opens the app's SQLite file and defines its schema: on first creation it builds five tables for
 * local login users, image records awaiting submission, network traffic samples, the stored
 * location with its polling interval, and order data. The other DataBase classes each build their
 * own helper and open and close the database inside every call. On upgrade from version 12 or
 * lower it rebuilds the location table and adds a lasttime column to the image table.
 */
package com.dalnozo.zxxt.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBhelper extends SQLiteOpenHelper {
	
	/**
	 * Both constructors use this name, so every helper built by the DataBase classes opens the
	 * same file.
	 */
	private static final String DBNAME = "OLA.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file, calling onCreate for a
	 * new file and onUpgrade when the stored number is lower.
	 */
	private static final int version = 13;
		
	/**
	 * 数据库版本 13
	 * @param mContext
	 */
	public DBhelper(Context mContext){
		super(mContext, DBNAME, null, version);
	}
	
	/**
	 * Passing a version lower than the one stored in the file makes SQLiteOpenHelper call
	 * onDowngrade, whose default implementation throws.
	 */
	public DBhelper(Context mContext, int version){
		super(mContext, DBNAME, null, version);
	}
	
	/**
	 * Runs only when the file does not exist yet, so new installs get tblimgdata with lasttime
	 * already present and never go through onUpgrade's ALTER.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// 本地登录的
		db.execSQL("CREATE TABLE tbluser " +
				"(" +
				"_id integer primary key autoincrement," +
				"uid interger," +
				"account varchar(32)," +
				"accountpwd varchar(20)," +
				"username varchar(20)," +
				"company varchar(50)," +
				"phonenum varchar(20)," +
				"netstyle varchar(20)," +
				"ischeck interger not null default 0," +
				"datetime varchar(32), " +
				"state interger not null default 0," +
				"lontitude varchar(32)," +
				"latitude varchar(32)," +
				"province varchar(32)," +
				"city varchar(20)," +
				"district varchar(20)," +
				"street char(20)," +
				"addr varchar(20),"+
				" isLastlogin integer  not null default 0,"+
				"zip_ver integer"+
				")");

		// 创建表  待提交的图片数据
		db.execSQL("CREATE TABLE tblimgdata" +
				"(" +
				"_id integer primary key autoincrement," +
				"uid interger not null, " +						// 用户标识
				"ordernum varchar(32) not null, "+				// 订单号
				"phonenum varchar(32) not null, "+     //  电话号码
				"photodata text,"+								// 图片的字符描述信息
				"imagename varchar(60) not null, "+				// 图片名称
				"uploadtime varchar(32), "+						// 数据录入时间
				"extra_data varchar(32),"+
				"lontitude varchar(32)," +
				"latitude varchar(32)," +
				"province varchar(32)," +
				"city varchar(20)," +
				"district varchar(20)," +
				"street varchar(20)," +
				"addr varchar(20),"+
				"stype int(2) not null, "+
				"listnum int(10), "+
				"numtype int(2),"+
				"lasttime varchar(32)"+
				")");


		// 创建表 流量数据
		db.execSQL("CREATE TABLE tblnetcounter " +
				"(" +
				"_id integer primary key autoincrement," +
				"flow_value integer," +							// 测量到的流量值
				"net_style varchar(20)," +						// 网络类型
				"type integer(2) not null default 0," +		// 0 数据流量  1 图片流量
				"upOrdown integer(2) not null,"  +
				"date datetime" +								// 流量产生的时间
				")");
		// 位置坐标和网络状态设置
		db.execSQL("CREATE TABLE tbllocdata " +
				"(" +
				"_id integer primary key autoincrement," +
				"lat varchar(20),"+
				"lon varchar(20),"+
				"addr varchar(32),"+
				"province varchar(20),"+
				"city varchar(20),"+
				"district varchar(20),"+
				"street varchar(20),"+
				"interval_time integer," +
				"lasttime varchar(32)"+
				")");
		// Holds order numbers with the same extra_data, stype and numtype columns that tblimgdata
		// carries per image.
		db.execSQL("CREATE TABLE tblorderdata" +
				"(" +
				"_id integer primary key autoincrement," +
				"orderno varchar(32) not null,"+				// 订单号
				"extra_data varchar(32),"+
				"stype int(2) not null, "+
				"numtype int(2)"+
				")");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Inside onUpgrade getVersion still returns the old version. Every database below version
		// 13 is migrated; a newer one returns with its schema unchanged.
		int dbVersion = db.getVersion();
		if(dbVersion > 12){
			return;
		}
		// Dropping the table discards the stored location and interval_time, so the next
		// TblLocData.addLocData sees zero rows and inserts a fresh row with the default interval.
		db.execSQL("drop table tbllocdata");
		db.execSQL("CREATE TABLE tbllocdata " +
				"(" +
				"_id integer primary key autoincrement," +
				"lat varchar(20),"+
				"lon varchar(20),"+
				"addr varchar(32),"+
				"province varchar(20),"+
				"city varchar(20),"+
				"district varchar(20),"+
				"street varchar(20),"+
				"interval_time integer," +
				"lasttime varchar(32)"+
				")");
		// Existing image rows get NULL for lasttime; the column must exist because TblImgControl's
		// insert and select both name it.
		db.execSQL("ALTER TABLE tblimgdata add lasttime varchar(32)");
	}
}
