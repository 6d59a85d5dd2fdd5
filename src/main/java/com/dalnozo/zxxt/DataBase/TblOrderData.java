/*
 * Stores and reads the one current order in tblorderdata. Each method opens its own connection and
 * closes it in finally; errors are printed and surface only as false or an empty map.
 */
package com.dalnozo.zxxt.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * tblorderdata 只保存当前正在拍照的一条订单
 */
public class TblOrderData {

	DBhelper hp = null;
	public TblOrderData(Context context){
		hp = new DBhelper(context);
	}

	/**
	 * 清空旧订单后写入当前订单
	 * @return
	 */
	public boolean addOrderData(String orderno, String extra_data, int numtype, int stype) {
		SQLiteDatabase sd = null;
		boolean flag = false;
		try {
			sd = hp.getWritableDatabase();
			// Deleting every row first keeps at most one order. The delete and insert share no
			// transaction, so a failed insert leaves the table empty and returns false.
			sd.execSQL("delete from tblorderdata");
			// Values bind in column order, stype before numtype, which differs from the parameter
			// order.
			sd.execSQL("insert into tblorderdata(orderno, extra_data, stype, numtype) values(?,?,?,?)",
					new Object[]{orderno, extra_data, stype, numtype});
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sd != null) {
				sd.close();
			}
		}
		return flag;
	}

	/**
	 * 当前订单，没有时返回空map
	 * @return
	 */
	public HashMap<String, Object> getOrderData() {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		SQLiteDatabase sd = null;
		try {
			sd = hp.getReadableDatabase();
			Cursor cursor = sd.rawQuery("select orderno, extra_data, stype, numtype from tblorderdata", null);
			if (cursor.moveToLast()) {
				hashMap.put("orderno", cursor.getString(0));
				hashMap.put("extra_data", cursor.getString(1));
				hashMap.put("stype", cursor.getInt(2));
				hashMap.put("numtype", cursor.getInt(3));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sd != null) {
				sd.close();
			}
		}
		return hashMap;
	}
}
