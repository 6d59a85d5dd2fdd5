/*
 * Keeps one tbluser row per uid for accounts that have logged in on this device, with the most
 * recent login flagged, plus a per-user offline package version. Each method opens a connection
 * and closes it in finally; errors are caught, so callers see false, 0 or an empty list instead of
 * an exception. insertData is the only method that creates rows; updateZipVer and getZipVer act on
 * rows it has made.
 */
package com.dalnozo.zxxt.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.IXTATIX.OLA.Common.OLADate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * tbluser 本地登录过的账号，每个uid一行
 */
public class TblUserInfoData {

	DBhelper hp = null;
	public TblUserInfoData(Context context){
		hp = new DBhelper(context);
	}

	/**
	 * 保存登录成功的账号，已有该uid时更新，并标为最后登录的账号。
	 * mainURL 在表中没有列，由配置文件保存。
	 * @return
	 */
	public boolean insertData(int uid, String account, String pwd, String company, String username, String mainURL) {
		SQLiteDatabase sd = null;
		boolean flag = false;
		try {
			sd = hp.getWritableDatabase();
			// The yyyy-MM-dd HH:mm:ss text sorts chronologically as a string, which the datetime
			// ordering in getUserInfo relies on.
			String datetime = OLADate.getCurrentDate("yyyy-MM-dd HH:mm:ss");
			// Clearing every flag first, then setting it on the row written below, leaves exactly
			// one account marked as last login when both steps succeed.
			sd.execSQL("update tbluser set isLastlogin = 0");
			Cursor cs = sd.rawQuery("select count(_id) from tbluser where uid = ?", new String[]{String.valueOf(uid)});
			int count = cs.moveToNext() ? cs.getInt(0) : 0;
			cs.close();
			// An existing uid is updated in place, so repeated logins never add duplicate rows,
			// and its zip_ver is left as it was.
			if (count > 0) {
				sd.execSQL("update tbluser set account = ?, accountpwd = ?, company = ?, username = ?, datetime = ?, isLastlogin = 1 where uid = ?",
						new Object[]{account, pwd, company, username, datetime, uid});
			} else {
				sd.execSQL("insert into tbluser(uid, account, accountpwd, company, username, datetime, isLastlogin) values(?,?,?,?,?,?,1)",
						new Object[]{uid, account, pwd, company, username, datetime});
			}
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
	 * 登录过的账号，最后登录的在前
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getUserInfo() {
		ArrayList<HashMap<String, Object>> arraylist = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase sd = null;
		try {
			sd = hp.getReadableDatabase();
			// The flagged row comes first, then the rest newest first by datetime text.
			Cursor cursor = sd.rawQuery("select uid, account, accountpwd, username, company from tbluser order by isLastlogin desc, datetime desc", null);
			while (cursor.moveToNext()) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("uid", cursor.getInt(0));
				hashMap.put("account", cursor.getString(1));
				hashMap.put("accountpwd", cursor.getString(2));
				hashMap.put("username", cursor.getString(3));
				hashMap.put("company", cursor.getString(4));
				arraylist.add(hashMap);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sd != null) {
				sd.close();
			}
		}
		return arraylist;
	}

	/**
	 * 删除该uid的登录记录
	 * @return
	 */
	public boolean DeleteUserInfo(int uid) {
		SQLiteDatabase sd = null;
		boolean flag = false;
		try {
			sd = hp.getWritableDatabase();
			sd.execSQL("delete from tbluser where uid = ?", new Object[]{uid});
			flag = true;
		} catch (Exception e) {
			// Unlike the other methods, a failure here is not printed, only returned as false.
			flag = false;
		} finally {
			if (sd != null) {
				sd.close();
			}
		}
		return flag;
	}

	/**
	 * 本地离线包版本，没有时为0
	 * @return
	 */
	public int getZipVer(int uid) {
		int ver = 0;
		SQLiteDatabase sd = null;
		try {
			sd = hp.getReadableDatabase();
			Cursor cs = sd.rawQuery("select zip_ver from tbluser where uid = ?", new String[]{String.valueOf(uid)});
			// No matching uid, or any error, leaves the default 0.
			if (cs.moveToNext()) {
				ver = cs.getInt(0);
			}
			cs.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sd != null) {
				sd.close();
			}
		}
		return ver;
	}

	/**
	 * 更新本地离线包版本
	 * @return
	 */
	public boolean updateZipVer(int uid, int ver) {
		SQLiteDatabase sd = null;
		boolean flag = false;
		try {
			sd = hp.getWritableDatabase();
			// execSQL reports no row count, so true means the statement ran, even if no row has
			// this uid.
			sd.execSQL("update tbluser set zip_ver = ? where uid = ?", new Object[]{ver, uid});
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
}
