/*
 * Process-wide application object that holds session state and shared services. onCreate reads the
 * saved debug flag, installs CrashHandler, and registers a receiver that updates isDebug from
 * ACTION_ISDEBUG broadcasts. It also creates the LocationService and vibrator and starts the Baidu
 * map SDK. Login values such as user id, account id, session key, names, password, uuid and bind
 * uid are read lazily from the "account" preferences and cached in fields. clearLoginCache resets
 * those fields so that the next getter reads the stored values again. addToUrl appends these
 * values to request URLs, and getNumType and getStatus build lists from comma-separated preference
 * strings, falling back to built-in arrays.
 */
package com.dalnozo.zxxt.Common;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;

import com.IXTATIX.OLA.Common.CrashHandler;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 配置文件
 * 
 */
public class OlaApplication extends Application {

    public final static String ACTION_LOGIN = "com.dalnozo.CapScanp.LoginActivity.action.login_state";
    public final static int NEW_TASK = 0X01;
    public final static int TASK = 0X02;
    public final static String TAST_DATA = "task_data";

    public final static String ACTION_UpdateLoc = "com.dalnozo.CapScanp.HomeActivity.action.ACTION_UpdateLoc";
    public final static String GET_HISTORY = "com.dalnozo.CapScanp.action.get_history";
    public final static String HISTORY_DATA = "history_data";
    public final static String GET_TASK = "com.dalnozo.CapScanp.action.get_task";

    public final static String ACTION_GetAdrr = "com.dalnozo.CapScanp.OLACoreService.action.ACTION_GetAdrr";
    public final static String ACTION_ISDEBUG = "com.dalnozo.CapScanp.OlaApplication.action.ACTION_ISDEBUG";


    public int currentListItem = 0;
    public String FailCount = ""; //失败次数
    public String TimeOutCount = "";
    public String NoLocCount = "";
    public String apk_downloadurl = ""; //APP升级地址

    private String sskey = "";

    /**
     * Starts as the hand-login flag for every new process; nothing in this class changes it.
     */
    public int currentLoginFlag = CommonValue.HAND_LOGIN_FLAG;

    public LocationService locationService;
    public Vibrator mVibrator;

    public String login_account;

    public String login_password;

    public String LocErrer;
    /**
     * 正在同步图片数据
     */
    public boolean isLoading;

    public boolean isUpdateZip = false;
    public int cur_zipVersion = -1;


    public float windowWidth = 0.0F;
    public float windowHeight = 0.0F;

    /** 版本号 */
    public String versionName = "";
    /** 机型号 */
    public String MODE_VERSION = "";
    private String APK_VERSION = "";

    /** 百度地图 高德地图 */
    public String LocationMode = "Baidu";
    public String LocationLanguage = "cn";

    public boolean isDebug;

    public String netstyle;

    /**
     * Both lists stay null until their getter first runs. They are then cached for the life of the
     * process, and clearLoginCache does not reset them.
     */
    private ArrayList<String> numtypeList = null;// 回传单据类型集合
    private ArrayList<String> statusList = null;//回传单、任务节点集合

    public boolean isBind = false;

    public String baidu_push_notify = "";//推送提醒

    public String bindingno; //运单号

    /**
     * Defaults returned by getNumType and getStatus when the matching preference string is empty
     * or yields no items.
     */
    public String[] arrayNumType = new String[]{"派车单", "运输单","客户签收单","车牌","身份证","驾驶证"};
    public String[] arrayStype = new String[]{"提货", "发车","中转", "到达","签收","异常"};

    /**
     * "-1" is the not-yet-loaded marker that getUser_id checks before reading preferences.
     */
    public String user_id = "-1";
    private int acctid = -1;
    private String uname = "";
    private String account = "";
    private String account_pwd = "";
    private String UUID = "";

    public boolean isUpdate = false;
    public String displayStr = "";
    public String apkName = "";
    public String downloadURl = "";

    /**
     * 是否正在上传
     */
    public boolean isUploading = false;

    /**
     * 是否有任务处于未完成状态
     */
    public boolean isCurrentFinish = true;

    /**
     * 当前页面的位置
     */
    public int currentPosition = -1;

    public boolean isLog;

    // 保存列表的ListView的数据

    public ArrayList<HashMap<String, Object>> list;

    public boolean hasBind = false;

    /**
     * Scales a 16-point base size by the smaller of width/500 and height/200, then rounds. A
     * 1000x300 bitmap gives min(2.0, 1.5) * 16 = 24, and a 250x200 one gives 0.5 * 16 = 8.
     */
    public float getTextSize(Bitmap bmp) {
        float scaleX = bmp.getWidth() / 500.0F;
        float scaleY = bmp.getHeight() / 200.0F;

        return Math.round(Math.min(scaleX, scaleY) * 16.0F);
    }


    public String addToUrl(String url, String headMark){
        // headMark supplies the separator before the first added parameter, for example "?" or
        // "&". The session key is read straight from preferences here rather than through
        // getSSkey's cache, and tm makes every URL differ.
        return url + headMark + "mc_userid="+getUser_id()+"&mc_acctid="+getAcctId()+"&mc_sskey="+getSharedPreferences(OlaSharePreference.ACCOUNT_XML_NAME,MODE_PRIVATE).getString("sskey", "")+"&tm="+System.currentTimeMillis();
    }
    public String addToUrl(String url){
        // The separator is fixed as "&", so the url passed in must already carry a query string.
        return url + "&mc_userid="+getUser_id()+"&mc_acctid="+getAcctId()+"&mc_sskey="+getSharedPreferences(OlaSharePreference.ACCOUNT_XML_NAME,MODE_PRIVATE).getString("sskey", "")+"&tm="+System.currentTimeMillis();
    }

    /**
     * Once non-empty, the cached key is returned even if the stored value changes, until
     * clearLoginCache (Exit) empties it.
     */
    public String getSSkey(){
        if (sskey.equals("")){
            sskey=getSharedPreferences(OlaSharePreference.ACCOUNT_XML_NAME,MODE_PRIVATE).getString("sskey","");
        }
        return sskey;
    }
    public ArrayList<String> getNumType() {
        if (numtypeList == null) {
            String numTypes =getSharedPreferences(OlaSharePreference.ACCOUNT_XML_NAME,MODE_PRIVATE).getString(OlaSharePreference.NUMTYPE_NAME,"");
            // "A,B" gives [A, B]. An empty string makes deliverStr return null, and "," splits to
            // an empty array because Java drops trailing empty parts; both cases fall back to
            // arrayNumType.
            if(deliverStr(numTypes) != null && deliverStr(numTypes).length > 0){
                numtypeList = slip(deliverStr(numTypes));
            } else {
                numtypeList = slip(arrayNumType);
            }
        }
        return numtypeList;
    }

    public String getMode_Ver() {
        try {
            // Build.MODEL is read only while MODE_VERSION is empty, then the cached value is
            // returned.
            if (MODE_VERSION.length() <= 0) {
                MODE_VERSION = Build.MODEL;
            }
        } catch (Exception e) {
        }
        return MODE_VERSION;
    }

    public String getAPK_Ver() {
        // If the package lookup fails, APK_VERSION stays empty, so the next call tries again.
        if (APK_VERSION.length() <= 0) {
            PackageManager manager = this.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                APK_VERSION = info.versionName;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return APK_VERSION;
    }

    public ArrayList<String> getStatus() {
        if (statusList == null) {
            String statusType =getSharedPreferences(OlaSharePreference.ACCOUNT_XML_NAME,MODE_PRIVATE).getString(OlaSharePreference.STATUS_NAME,"");
            if(deliverStr(statusType) != null && deliverStr(statusType).length > 0){
                // Reads the same preference key again and splits it exactly as getNumType does.
                statusList = slip(deliverStr(getSharedPreferences(OlaSharePreference.ACCOUNT_XML_NAME,MODE_PRIVATE).getString(OlaSharePreference.STATUS_NAME,"")));
            } else {
                statusList=slip(arrayStype);
            }
        }
        return statusList;
    }

    /**
     * Returns null for both null and empty input, so callers must check for null before checking
     * length.
     */
    public static String[] deliverStr(String str) {
        if (TextUtils.isEmpty(str))
            return null;
        else{
            return str.split(",");
        }
    }

    private ArrayList<String> slip(String[] strArr) {
        ArrayList<String> strList = new ArrayList<String>();
        for (int i = 0; i < strArr.length; i++) {
            strList.add(strArr[i]);
        }
        return strList;
    }

    public String getBindUid() {
        // binduid is declared below; it is cached once non-empty, and clearLoginCache empties it.
        if (binduid.equals("")){
            binduid = getSharedPreferences(OlaSharePreference.ACCOUNT_XML_NAME,MODE_PRIVATE).getString("binduid","");
        }
        return binduid;
    }

    private String binduid="";

    public String getUser_id() {
        // The stored default is also "-1", so while no uid is saved the preference is read again
        // on every call.
        if (user_id.equals("-1")) {
            user_id = getSharedPreferences(OlaSharePreference.ACCOUNT_XML_NAME,MODE_PRIVATE).getString("uid","-1");
        }
        return user_id;
    }

    public int getAcctId() {
        // -1 works both as the cache marker and as the stored default, just as with user_id.
        if (acctid == -1) {
            acctid =getSharedPreferences(OlaSharePreference.ACCOUNT_XML_NAME,MODE_PRIVATE).getInt("acctid",-1);
        }
        return acctid;
    }

    /**
     * 注销或退出时清除缓存的登录信息，下次登录后各 getter 重新读取保存的值
     */
    public void clearLoginCache() {
        // Only the in-memory copies are reset; the preference file and the type and status lists
        // are left untouched.
        user_id = "-1";
        sskey = "";
        acctid = -1;
        uname = "";
        account = "";
        account_pwd = "";
        binduid = "";
    }

    /**
     * These getters cache only non-empty values; an empty stored value is re-read each time, and
     * clearLoginCache empties them all.
     */
    public String getUname() {
        if (TextUtils.isEmpty(uname)){
            uname = getSharedPreferences(OlaSharePreference.ACCOUNT_XML_NAME,MODE_PRIVATE).getString("uname","");
        }
        return uname;
    }



    public String getAccount() {
        if (TextUtils.isEmpty(account)){
            account = getSharedPreferences(OlaSharePreference.ACCOUNT_XML_NAME,MODE_PRIVATE).getString("account_name","");
        }
        return account;
    }

    public String getAccountPwd() {
        if (TextUtils.isEmpty(account_pwd)){
            account_pwd = getSharedPreferences(OlaSharePreference.ACCOUNT_XML_NAME,MODE_PRIVATE).getString("account_pwd","");
        }
        return account_pwd;
    }
    public String getUUID() {
        if (TextUtils.isEmpty(UUID)){
            UUID = getSharedPreferences(OlaSharePreference.ACCOUNT_XML_NAME,MODE_PRIVATE).getString("uuid","");
        }
        return UUID;
    }

    public String getSpString(String key, String defaultStr){
        return getSharedPreferences(OlaSharePreference.ACCOUNT_XML_NAME,MODE_PRIVATE).getString(key,defaultStr);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 取出上次保存的isDebug
        boolean isDebug = getSharedPreferences(OlaSharePreference.ACCOUNT_XML_NAME, MODE_PRIVATE).getBoolean("isdebug", false);
        /** 正在同步tbl */
        isLoading = false;

        isLog = false;

        // The field starts from the saved "isdebug" value. Later broadcasts change only this field
        // and do not write the preference back.
        this.isDebug = isDebug;

        //初始化错误日志保存
        CrashHandler exHandler = CrashHandler.getInstance();
        exHandler.init(getApplicationContext());

        IntentFilter filter = new IntentFilter();
        // ACTION_ISDEBUG is the only action this receiver handles.
        filter.addAction(ACTION_ISDEBUG);
        // The receiver is registered for the life of the process. onDestroy below is not an
        // Application lifecycle callback, so it runs only when code calls it.
        registerReceiver(mBroadcastReceiver, filter);


        locationService = new LocationService(getApplicationContext());
        mVibrator = (Vibrator) getApplicationContext().getSystemService(
                Context.VIBRATOR_SERVICE);
        /**地图相关**/
        SDKInitializer.initialize(getApplicationContext());

        // Map coordinates are set to BD09LL after the SDK is initialised with the application
        // context.
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    /**
     * 广播接收
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_ISDEBUG)) {
                // A broadcast without the "isDebug" extra sets the flag to false.
                OlaApplication.this.isDebug = intent.getBooleanExtra("isDebug", false);
            }
        }
    };

    public void onDestroy() {
        try {
            unregisterReceiver( mBroadcastReceiver );
        } catch (IllegalArgumentException e) {
            // Whether or not the message matches, the exception is swallowed and the method ends
            // without rethrowing.
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
                return;
            }
        }
    }
    /**
     * 获取Manifest中的metadata字段
     * @param context
     * @param key   metadata字段
     */
    public String getMetaValue(Context context, String key){
        // Returns null when the context or key is null, when the package is not found, when there
        // is no meta-data, or when the key is absent. Bundle.getString also returns null if the
        // stored value is not a String, such as a numeric meta-data entry.
        String value=null;
        if((context==null)||(key==null))
            return null;
        Bundle metaData=null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo!=null)
                metaData = appInfo.metaData;
            if(metaData!=null)
                value = metaData.getString(key);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
