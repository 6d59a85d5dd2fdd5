/*
 * Stores image records awaiting submission in tblimgdata, keyed by order number and user id.
 * addimg first deletes any rows with the order number in object[1], then inserts the new row, so a
 * re-submitted order replaces its earlier record. Every method opens the database from its own
 * DBhelper and closes it in finally, and failures are caught and reported as false, 0 or an empty
 * list rather than thrown.
 */
package com.dalnozo.zxxt.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class TblImgControl {
	
	/**
	 * Built once per instance; the second constructor passes a schema version through to DBhelper.
	 */
	DBhelper hp = null;
	public TblImgControl(Context context){
		hp = new DBhelper(context);
	}
	public TblImgControl(Context context,int version){
		hp = new DBhelper(context,version);
	}

	/**
	 * 根据ordernum 存在 如果存在 那么就删除 ；
	 * @param object
	 * @return
	 */
	public boolean addimg(Object[] object) {
		//删除此次订单
		deletByOrderno((String) object[1]);
		//insert数据
		return insertData(object);
	}
	/**
	 * 插入数据
	 * @param object
	 * @return
	 */
	private boolean insertData(Object[] object) {
		SQLiteDatabase sd= null;

		boolean flag= false;
		try {
			sd = hp.getWritableDatabase();
			// object must hold 18 values in exactly this column order, with the order number at
			// index 1; a null for uid, ordernum, phonenum, imagename or stype breaks a NOT NULL
			// constraint, and the exception is caught so the method returns false.
			sd.execSQL("insert into  tblimgdata(uid , ordernum , phonenum ," +
					"photodata ," +
					"imagename , uploadtime , lontitude ,latitude ," +
					"province ,city,district ," +
					"street ,addr, stype, listnum, numtype, extra_data,lasttime) " +
					"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",object);
			flag= true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if (sd != null)
			{
				sd.close();
			}
		}
		return flag;

	}

	/**
	 * 根据ordernum删除数据
	 * @param orderno
	 * @return
	 */
	public boolean deletByOrderno(String orderno) {
		boolean flag = false ;
		SQLiteDatabase sd = null;
		try {
			sd = hp.getWritableDatabase();
			Object[] object = {
					orderno
			};
			// A null orderno binds NULL, and ordernum = NULL matches no row, so nothing is deleted
			// but true is still returned.
			sd.execSQL("delete from tblimgdata where ordernum = ?",object);
			flag = true;
		}
		catch (Exception e) {
			// Failures return false without logging, and addimg goes on to insert regardless of
			// this result.
			flag =false;
		}
		finally{
			if(sd != null){
				sd.close();
			}
		}
		return flag;
	}

	/**
	 * 查询尚未录入的数量
	 * @param uid
	 * @param listnum
	 * @return
	 */
	public int count(String uid,int listnum){
		int count = 0;
		SQLiteDatabase sd = null;
		try {
			sd = hp.getReadableDatabase();

			// Counts rows for the user whose listnum is strictly greater than the argument; the
			// bound string is compared numerically because listnum has integer affinity, so
			// listnum 0 counts rows numbered 1 and up, and rows with NULL listnum are never
			// counted.
			Cursor cs = sd.rawQuery("select count(_id) from tblimgdata where uid=? AND listnum > ?",
					new String[]{uid, String.valueOf(listnum)});

			while(cs.moveToNext())
			{
				count = cs.getInt(0);
				cs.close();

			}

		} catch (Exception e) {
			e.printStackTrace();

		}finally{
			if(sd != null){
				sd.close();
			}
		}
		return count;
	}

	/**
	 * 清楚表
	 * @return
	 */
	public boolean clearTbl(){
		boolean flag = false;
		SQLiteDatabase sd = null;
		try {
			sd = hp.getWritableDatabase();
			// Deletes the rows of every user, not just one uid.
			sd.execSQL("delete from tblimgdata");
			flag = true;
		} catch (Exception e) {
			flag = false;
		}finally{
			if(sd!=null){
				sd.close();
			}
		}
		return flag;

	}

	/**
	 * 根据uid 查询
	 * @param uid
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> findByUid(String uid) {
		ArrayList<HashMap<String, Object>> arraylist = new ArrayList<HashMap<String,Object>>();
		SQLiteDatabase sd= null;
		try {
			sd= hp.getReadableDatabase();
			// Columns are read by position and renamed in the map, for example ordernum becomes
			// orderno, photodata imgStr, imagename showImg and lontitude lon; uid, phonenum and
			// listnum are not returned.
			Cursor cursor = sd.rawQuery("select ordernum ,photodata, imagename , uploadtime , lontitude ,latitude ,province ,city,district ,street ,addr, stype , numtype, extra_data,lasttime from tblimgdata where uid=?",
					new String[]{uid});
			while (cursor.moveToNext())
			{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("orderno", cursor.getString(0));
				hashMap.put("imgStr",cursor.getString(1));
				hashMap.put("showImg", cursor.getString(2));
				hashMap.put("uploadtime", cursor.getString(3));
				hashMap.put("lon",cursor.getString(4));
				hashMap.put("lat", cursor.getString(5));
				hashMap.put("province", cursor.getString(6));
				hashMap.put("city", cursor.getString(7));
				hashMap.put("district", cursor.getString(8));
				hashMap.put("street", cursor.getString(9));
				hashMap.put("addr", cursor.getString(10));
				hashMap.put("stype", cursor.getInt(11));
				hashMap.put("numtype", cursor.getInt(12));
				hashMap.put("extra_data", cursor.getString(13));
				hashMap.put("lasttime",cursor.getString(14));
				arraylist.add(hashMap);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(sd != null){
				sd.close();
			}
		}
		// The list is empty both when the user has no rows and when the query fails.
		return arraylist;
	}

}
