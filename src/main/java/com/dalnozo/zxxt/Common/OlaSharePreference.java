/*
 * Single process-wide wrapper over the "account" preferences file. Its getters fall back to "", -1
 * or a caller-supplied default. Each edit method commits synchronously and returns commit's
 * result.
 */
package com.dalnozo.zxxt.Common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 封装SharedPreferences
 * 
 */
public class OlaSharePreference {

    private  SharedPreferences sharedPreferences = null;
    private  SharedPreferences.Editor editor=null;

    private static  OlaSharePreference olaSharePreference;

    public static final String ACCOUNT_XML_NAME = "account";
    public static final String NUMTYPE_NAME = "uploadType"; //回传单据类型
    public static final String STATUS_NAME = "uploadStatus"; //回传任务状态


    private OlaSharePreference(Context mContext,String xmlname) {
        sharedPreferences = mContext.getSharedPreferences(xmlname, Context.MODE_PRIVATE);
        // One editor is kept and reused; because every put commits at once, no pending edits carry
        // over between calls.
        editor =sharedPreferences.edit();
    }
    /**
     * The first call's context fixes the instance, and later calls return it whatever context they
     * pass.
     */
    public static OlaSharePreference getOlaSharePreference(Context mContext){
        if(olaSharePreference==null){
            olaSharePreference=new OlaSharePreference(mContext,ACCOUNT_XML_NAME);
            return olaSharePreference;
        }else {
            return olaSharePreference;
        }
    }

    /**
     * 清空SharedPreferences
     */
    public boolean clearSPData(){
        // Removes every key in the account file, including the login values that OlaApplication's
        // getters read.
        return sharedPreferences.edit().clear().commit();
    }

    public String getSPString(String key){
        return sharedPreferences.getString(key,"");
    }

    public int getSPInt(String key){
        // The -1 fallback cannot be told apart from a stored -1.
        return sharedPreferences.getInt(key,-1);
    }

    public long getSPLong(String key){
        return sharedPreferences.getLong(key,-1);
    }

    public boolean getSPBoolean(String key,boolean defValue){
        return sharedPreferences.getBoolean(key,defValue);
    }

    public boolean editString(String key,String value){
        return editor.putString(key,value).commit();
    }

    public boolean editInt(String key,int value){
        return editor.putInt(key, value).commit();
    }

    public boolean editLong(String key,long value){
        return editor.putLong(key, value).commit();
    }

    public boolean editBoolean(String key,boolean value){
        return editor.putBoolean(key, value).commit();
    }

}
