/*
 * Keeps the last known location and a polling interval in tbllocdata, used as a single-row table.
 * addLocData inserts that row the first time and overwrites its address fields afterwards; the
 * update statements carry no WHERE clause, so they change every row. getLocData reads it back into
 * a map, clearLoc blanks the address but keeps the row and its interval, and DeleteLoc removes the
 * row so the next addLocData inserts again with the default interval.
 */
package com.dalnozo.zxxt.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnozo.zxxt.Common.CommonValue;

import java.util.HashMap;

public class TblLocData
{

    DBhelper hp = null;
    private final String TBL_NAME = "tbllocdata";
    public TblLocData(Context context){
        hp = new DBhelper(context);
    }

    public boolean addLocData(String lat, String lon, String addr, String province, String city, String district, String street, String lasttime){
        // The count and the write that follows each open and close the database separately.
        int count = count();
        if (count == 0){
            // CommonValue.interval_time (600) is the interval_time of a first row. Later calls update
            // the address but leave interval_time alone, which changes only through
            // updateIntervalTime.
            return insertData(new Object[]{lat, lon, addr, province, city, district, street, CommonValue.interval_time, lasttime});
        }else{
            // count() returns 0 when its query fails as well as when the table is empty, and
            // either case takes the insert branch above.
            return updateData(lat, lon, addr, province, city, district, street, lasttime);
        }
    }

    public HashMap<String, String> getLocData(){
        SQLiteDatabase sd = null;

        // Stays empty when the table has no row or the query fails, and a column holding NULL is
        // stored as a null value.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            sd = hp.getReadableDatabase();
            // interval_time is not selected, so callers cannot read the interval through this
            // method; with several rows each one overwrites the map keys and the last row read
            // wins.
            Cursor cursor = sd.rawQuery("SELECT lat, lon, addr, province, city, district, street,lasttime from tbllocdata", null);

            while (cursor.moveToNext()){
                hashMap.put("lat", cursor.getString(0));
                hashMap.put("lon", cursor.getString(1));
                hashMap.put("addr", cursor.getString(2));
                hashMap.put("province", cursor.getString(3));
                hashMap.put("city", cursor.getString(4));
                hashMap.put("district", cursor.getString(5));
                hashMap.put("street", cursor.getString(6));
                hashMap.put("lasttime", cursor.getString(7));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(sd!=null){
                sd.close();
            }
        }

        return hashMap;
    }

    /**
     * 清空地址
     * @return
     */
    public boolean clearLoc(){
        boolean flag = false;
        SQLiteDatabase sd = null;
        try {
            sd = hp.getWritableDatabase();
            // Stores empty strings rather than deleting, so the row still counts and the next
            // addLocData updates it instead of inserting, keeping the current interval_time.
            sd.execSQL("update tbllocdata set lat = ?, lon = ? , addr = ?, " +
                    "province=?, city=?, district=?, street=?,lasttime=?", new Object[]{"", "", "", "", "", "", "", ""});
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
     * 插入数据
     * @param object
     * @return
     */
    private boolean insertData(Object[] object) {
        SQLiteDatabase sd= null;

        boolean flag= false;
        try {
            sd = hp.getWritableDatabase();
            // Nine values are bound in this order, interval_time being the eighth.
            sd.execSQL("insert into tbllocdata(lat,lon,addr," +
                    "province, city, district, street, interval_time,lasttime) " +
                    "values(?,?,?,?,?,?,?,?,?)",object);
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
     * 数据库中有无数据
     * @return
     */
    private int count() {
        int count = 0;
        SQLiteDatabase sd = null;
        try {
            sd = hp.getReadableDatabase();

            // count(_id) returns one row whose single column is the number of stored rows.
            Cursor cs = sd.rawQuery("select count(_id) from tbllocdata",null);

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
     * 更新地址
     * @param lat
     * @param lon
     * @param addr
     * @param province
     * @param city
     * @param district
     * @param street
     * @param lasttime
     * @return
     */
    private boolean updateData(String lat, String lon, String addr, String province, String city, String district, String street, String lasttime) {
        SQLiteDatabase sd = null;

        boolean flag= false;
        try {
            Object[] object = new Object[]{lat, lon, addr, province, city, district, street,lasttime};
            sd = hp.getWritableDatabase();
            // No WHERE clause, so every row in the table receives the new address.
            sd.execSQL("update tbllocdata set lat = ?, lon = ? , addr = ?, " +
                    "province=?, city=?, district=?, street=?,lasttime=?", object);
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
     * 更新表中时间间隔
     * @param interValTime
     * @return
     */
    public boolean updateIntervalTime(int interValTime){
        SQLiteDatabase sd = null;

        boolean flag= false;
        try {
            Object[] object = new Object[]{interValTime};
            sd = hp.getWritableDatabase();
            // If the table is still empty this updates nothing yet returns true, so an interval
            // set before the first addLocData is not kept.
            sd.execSQL("update tbllocdata set interval_time=?", object);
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

    public boolean DeleteLoc(){
        SQLiteDatabase sd = null;

        boolean flag= false;
        try {
            sd = hp.getWritableDatabase();
            // After this, addLocData inserts a new row with CommonValue.interval_time, so an
            // interval set earlier through updateIntervalTime is lost.
            sd.execSQL("DELETE FROM tbllocdata");
            flag= true;
        }
        catch (Exception e) {
            flag = false;
        }finally{
            if (sd != null){
                sd.close();
            }
        }
        return flag;
    }

}
