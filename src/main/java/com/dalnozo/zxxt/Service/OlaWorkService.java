/*
 * Runs as an unbound Android service that sends account requests to the server and reports each
 * outcome as a broadcast. Each start intent carries a flag that picks login, password change or
 * head-image upload. Login goes through loginVerify, and the other two go through postData, which
 * adds the stored session and device fields. Replies are parsed for msgid and msg and broadcast on
 * the caller's action, with -6 standing for a network or parse failure. On a successful login
 * reply, verifyData writes the account to shared preferences and the user table, and may also
 * store terminal config and a notification that the handler shows after a delay. The handler also
 * unpacks a downloaded zip and, once extraction has finished, broadcasts a web-view update.
 */
package com.dalnozo.zxxt.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.IXTATIX.OLA.Common.Base64Coder;
import com.IXTATIX.OLALib.OLAImageProc;
import com.IXTATIX.OLALib.OLAInternet;
import com.IXTATIX.OLALib.http.OLAHttpCallBack;
import com.IXTATIX.OLALib.http.OLAHttpParams;
import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.Common.MyNotification;
import com.dalnozo.zxxt.Common.OlaApplication;
import com.dalnozo.zxxt.Common.OlaSharePreference;
import com.dalnozo.zxxt.Common.WakeUpScreen;
import com.dalnozo.zxxt.DataBase.TblUserInfoData;
import com.dalnozo.zxxt.R;
import com.dalnozo.zxxt.WebViewActivity;
import com.dalnozo.zxxt.ZipFile.ZipExtractorTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OlaWorkService extends Service {

    /**
     * A new instance is made for each request, so a later request overwrites these fields; the
     * callbacks never read them.
     */
    private OLAInternet olaInternet = null;
    private OLAHttpParams olaHttpParams = null;
    private OlaApplication olaApp = null;

    private Context context = null;

    /**
     * Holds the zip version from the last login reply that carried one, and is 1 until then. The
     * extraction-finished handler writes it to the user table.
     */
    private int zip_version = 1;

    /**
     * Server user id from the last successful login, set by verifyData and used when recording the
     * zip version. postData reads its own uid from preferences instead.
     */
    private int uid = 1;

	/**
	 * Returning null means clients cannot bind, so the service is driven only by start intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    @Override
    public void onCreate() {
        // The cast relies on OlaApplication being the application class; the session getters used
        // later come from it.
        olaApp = (OlaApplication)getApplicationContext();

        context = this;
        super.onCreate();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Android passes a null intent when it restarts a sticky service, and then there is
        // nothing to dispatch.
        if(intent == null){
            return super.onStartCommand(intent, flags, startId);
        }
        //flag=10 修改密码请求。
        int flag = intent.getIntExtra("flag", -1);
        switch (flag) {
            //login verity
            case CommonValue.HAND_LOGIN_FLAG: {

                // The credentials are not checked for null or empty here; loginVerify posts them
                // as given.
                String account_name = intent.getStringExtra("account_name");
                String account_pwd = intent.getStringExtra("account_pwd");
                String url = CommonValue.URL_LOGIN_VERIFY;

                loginVerify(url, account_name, account_pwd);
                break;
            }

            //modify pwd
            case CommonValue.MODIFY_PWD_FLAG:{
                // A null or empty new password sends nothing, so the caller gets no broadcast in
                // that case. The current password comes from the application object.
                String newPwd = (intent.getStringExtra("newpwd") != null)?intent.getStringExtra("newpwd"):"";
                if(newPwd.length() > 0) {
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("userpwd", olaApp.getAccountPwd());
                    param.put("usernewpwd", newPwd);
                    String url = CommonValue.CHANGE_PWD_URL;
                    postData(url, param, CommonValue.MODIFYPWD_BROADCAST_RETURN);
                }
                break;
            }

            //上传头像
            case CommonValue.UPLOAD_HEAD_IMG_FLAG:{
                // Reads the image saved under the user id, so user id 42 gives IMG_FILE_PATH +
                // "42.jpg". It is sent Base64-encoded in the photodata field.
                Bitmap bmp = OLAImageProc.DecodeFile(CommonValue.IMG_FILE_PATH+ olaApp.getUser_id() + ".jpg");
                String imgBase64 = new String(Base64Coder.encodeLines(OLAImageProc.BitmapToByte(bmp)));

                HashMap<String, String> param = new HashMap<String, String>();
                param.put("photodata", imgBase64);
                String url = CommonValue.UPLOAD_HEADIMG_URL;
                postData(url, param, CommonValue.UPLOAD_HEAD_IMG_REQUEST_BROADCASE);
                break;
            }


            default:
                break;
        }
		// Returns the base-class result for every flag, the same as in the null-intent case.
		return super.onStartCommand(intent, flags, startId);
	}

    /**
     * Completes the form with session and device fields, posts it and reports the outcome on
     * broadcastAction. When the stored uid is "" or "-1", nothing is sent and no broadcast fires.
     * The caller's map is filled in place.
     */
    private void postData(String url, HashMap<String, String> postData, final String broadcastAction){
        final OlaApplication olaApp = (OlaApplication)getApplicationContext();

        final String uid = OlaSharePreference.getOlaSharePreference(context).getSPString("uid");
        if(uid.equals("") || uid.equals("-1")){
            return;
        }

        // Session identity is read from the application object, not from the values verifyData
        // saved in preferences.
        postData.put("userid", olaApp.getUser_id());
        postData.put("acctid", olaApp.getAcctId()+"");
        postData.put("sskey", olaApp.getSSkey());

        int versionCode = OlaSharePreference.getOlaSharePreference(context).getSPInt("versionCode");
        String uuid = OlaSharePreference.getOlaSharePreference(context).getSPString("uuid");
        String mobileType = OlaSharePreference.getOlaSharePreference(context).getSPString("mobileType");
        String systemType = OlaSharePreference.getOlaSharePreference(context).getSPString("systemType");
        String screenPixel = OlaSharePreference.getOlaSharePreference(context).getSPString("screenpixel");

        postData.put("device_type", "android");
        postData.put("mobile_type", mobileType);
        postData.put("system_type", systemType);
        postData.put("screen_pixel", screenPixel);
        // versionCode is sent as the number with VER_NAME_EXTRA appended as text, and FromAppID as
        // the package name plus VER_FLAG. loginVerify builds the same device fields the same way.
        postData.put("versionCode", versionCode+CommonValue.VER_NAME_EXTRA);
        postData.put("UUID", uuid);
        postData.put("FromAppID", olaApp.getPackageName() + CommonValue.VER_FLAG);

        olaInternet = new OLAInternet();
        olaHttpParams = new OLAHttpParams(postData);

        olaInternet.post(url, olaHttpParams, new OLAHttpCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                String jsonData = (String)o;

                // -6 is the code reported when the reply is empty or cannot be parsed.
                int msgId = -6;
                String msg = "";
                if(jsonData.length() > 0) {
                    // For the ad-url action a non-empty reply is dropped with no broadcast, but an
                    // empty reply on that action still broadcasts -6.
                    if(broadcastAction != null && broadcastAction.equals(CommonValue.GET_ADURL_BROADCASE)){
                        return;
                    }else {

                        try {
                            JSONObject jsonObj = new JSONObject(jsonData);

                            // If msgid parses but msg is missing, msgId keeps the server value and
                            // msg stays empty.
                            msgId = jsonObj.getInt("msgid");
                            msg = jsonObj.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // sendBroadCast ignores a null or empty action, so a caller can ask for no reply.
                sendBroadCast(broadcastAction, msgId, msg);

                super.onSuccess(o);
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);

                // A network failure broadcasts -6 with an empty message, the same as a parse
                // failure, so receivers handle both alike.
                sendBroadCast(broadcastAction, -6, "");
            }
        });
    }

    /*
    验证登录后，需要收到验证结果信息
    * */
    private void loginVerify(String url, final String account_name, final String account_pwd){

        // Unlike postData, there is no uid check and no session fields are added, because no
        // session exists before login.
        int versionCode = OlaSharePreference.getOlaSharePreference(context).getSPInt("versionCode");
        String uuid = OlaSharePreference.getOlaSharePreference(context).getSPString("uuid");
        String mobileType = OlaSharePreference.getOlaSharePreference(context).getSPString("mobileType");
        String systemType = OlaSharePreference.getOlaSharePreference(context).getSPString("systemType");
        String screenPixel = OlaSharePreference.getOlaSharePreference(context).getSPString("screenpixel");

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("account_name", account_name);
        param.put("account_pwd", account_pwd);
        param.put("device_type", "android");
        param.put("mobile_type", mobileType);
        param.put("system_type", systemType);
        param.put("screen_pixel", screenPixel);
        param.put("versionCode", versionCode+CommonValue.VER_NAME_EXTRA);
        param.put("UUID", uuid);
        param.put("FromAppID", olaApp.getPackageName() + CommonValue.VER_FLAG);


        olaInternet = new OLAInternet();
        olaHttpParams = new OLAHttpParams(param);

        olaInternet.post(url, olaHttpParams, new OLAHttpCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                String jsonData = (String)o;
                //json 解析错误时也要回复登录页面，msgid=-6
                int msgid = -6;
                String msg = "";
                try {
                    // This first parse only proves the reply is JSON; verifyData then parses it
                    // again and saves the account when msgid is 1. If the reply is not JSON,
                    // verifyData is skipped and ACTION_LOGIN gets -6. If msgid is missing,
                    // verifyData saves nothing and the getInt below throws, which also leaves -6.
                    JSONObject jsonObj = new JSONObject(jsonData);
                    verifyData(jsonData, account_name, account_pwd);

                    msgid = jsonObj.getInt("msgid");
                    msg = jsonObj.getString("msg");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // verifyData has already returned by this point, so a receiver that sees msgid 1
                // can expect its writes to have been made.
                sendBroadCast(CommonValue.ACTION_LOGIN, msgid, msg);

                super.onSuccess(o);
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                sendBroadCast(CommonValue.ACTION_LOGIN, -6, "");
                super.onFailure(throwable, errorNo, strMsg);
            }
        });
    }

    private void sendBroadCast(String action, int msgid, String msg){

        // A null or empty action means the caller wants no reply.
        if(action == null || action.length() <= 0){
            return;
        }

        Intent responseIntent = new Intent();
        responseIntent.setAction(action);
        responseIntent.putExtra("msgid", msgid);
        responseIntent.putExtra("msg", msg);
        // An implicit broadcast keyed only by action; every receiver registered for it gets msgid
        // and msg.
        sendBroadcast(responseIntent);
    }

    /*
    * 返回服务器的msgid，msgid=1时保存登录信息，json解析错误时返回-6。
    * */
    public int verifyData(String data, String account_name, String pwd) {

        int msgid = -6;//json parse error
        try {

            if(data == null || data.length() <= 0){
                return msgid;
            }
            JSONObject totalObject = new JSONObject(data);
            msgid = totalObject.getInt("msgid");
            //登录成功
            if (msgid == 1) {
                try {
                    // OLA_Terminal and notify are optional: a missing key throws inside its own
                    // try, so login handling goes on.
                    String config = (totalObject.getString("OLA_Terminal") != null)?totalObject.getString("OLA_Terminal"):"";
                    if(config.length() > 0){
                        getConfig(config);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

                try {
                    String notify = totalObject.getString("notify");
                    if(notify.length() > 0){
                        getNotifyMsg(notify);
                    }
                }catch (JSONException e){

                }

                // uid, uname, ucompany, phonenumber and acctid are required. If any is missing,
                // the JSONException leaves through the outer catch before preferences and the user
                // table are written, yet msgid 1 is still returned. By then config, the
                // notification, this.uid and zip_version may already have been updated.
                this.uid = totalObject.getInt("uid");
                String uname = totalObject.getString("uname");
                String ucompany = totalObject.getString("ucompany");
                String phonenum = totalObject.getString("phonenumber");
                // sskey, plate_no, mainURL, myURL, binduid and formName fall back to empty when
                // missing.
                String sskey = "";
                try{
                    sskey = totalObject.getString("sskey");
                } catch (Exception ex) {
                    sskey = "";
                }

                String plate_no = "";
                try{
                    plate_no = totalObject.getString("plate_no");
                }catch (Exception ex){
                    plate_no = "";
                }

                String mainURL = "";
                try {
                    mainURL = totalObject.getString("mainURL");
                } catch (Exception exception) {
                    mainURL = "";
                }

                String zipdata_url = "";
                try{
                    // zip_version is read only when zipdata_url is present. If the version is
                    // missing, the previous field value stays and olaApp.cur_zipVersion is left as
                    // it was.
                    zipdata_url = totalObject.getString("zipdata_url");
                    try{
                        zip_version = totalObject.getInt("zip_version");
                        olaApp.cur_zipVersion = zip_version;
                    }catch (Exception e){
                    }
                }catch (Exception ex){
                    zipdata_url = "";
                }

                String myURL = "";
                try {
                    myURL = totalObject.getString("myURL");
                } catch (Exception exception) {
                    myURL = "";
                }

                boolean forbid = false;
                try{
                    // forbid falls back to false when it is absent or not a boolean.
                    forbid = totalObject.getBoolean("forbid");
                }catch (JSONException ex){
                    forbid = false;
                }

                String binduid = "";
                try{
                    binduid = totalObject.getString("binduid");
                }catch (JSONException ex){

                }

                String formName = "";
                try{
                    formName = totalObject.getString("formName");
                }catch (JSONException e){
                    formName = "";
                }
                TblUserInfoData db = new TblUserInfoData(this);

                int acctid = totalObject.getInt("acctid");
                // uid is stored as text, and postData later compares that text with "" and "-1" to
                // decide whether a session exists.
                OlaSharePreference.getOlaSharePreference(context).editString("uid", ""+uid);
                OlaSharePreference.getOlaSharePreference(context).editString("mainURL", mainURL);
                OlaSharePreference.getOlaSharePreference(context).editString("myURL", myURL);
                OlaSharePreference.getOlaSharePreference(context).editString("account_name", account_name);
                OlaSharePreference.getOlaSharePreference(context).editString("account_pwd", pwd);
                OlaSharePreference.getOlaSharePreference(context).editString("uname", uname);
                OlaSharePreference.getOlaSharePreference(context).editString("ucompany", ucompany);
                OlaSharePreference.getOlaSharePreference(context).editString("phonenum", phonenum);
                OlaSharePreference.getOlaSharePreference(context).editString("sskey", sskey);
                OlaSharePreference.getOlaSharePreference(context).editBoolean("forbid", forbid);
                OlaSharePreference.getOlaSharePreference(context).editInt("acctid", acctid);
                OlaSharePreference.getOlaSharePreference(context).editString("binduid", binduid);
                OlaSharePreference.getOlaSharePreference(context).editString("zipdata_url", zipdata_url);
                OlaSharePreference.getOlaSharePreference(context).editString("plate_no", plate_no);
                OlaSharePreference.getOlaSharePreference(context).editString("formName", formName);
                // Besides the preferences, the login is recorded as a row in the user table.
                db.insertData(uid, account_name, pwd, formName, uname, mainURL);


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgid;
    }

    /**
     * Saves the terminal settings only when ParaVer.version is newer than the saved "version". For
     * example, with 3 saved, an incoming 4 rewrites all keys and an incoming 3 changes nothing.
     * Every key read is required: one missing key throws before any write, so the saved version
     * stays old and the next login tries again.
     */
    private void getConfig(final String config){

        try {
            JSONObject totalObject = new JSONObject(config);
            if(totalObject.length() <= 0){
                return;
            }
            // Each section is fetched with getString and parsed again, which works whether it
            // arrives as a nested object or as JSON text.
            int version = (new JSONObject(totalObject.getString("ParaVer"))).getInt("version");
            int local_version = OlaSharePreference.getOlaSharePreference(context).getSPInt("version");
            if( version > local_version){

                JSONObject track = new JSONObject(totalObject.getString("Track"));
                boolean open = track.getBoolean("Open");
                int timecell = track.getInt("TimeCell");
                String type = track.getString("Type");
                boolean nooff = track.getBoolean("NoOff");

                JSONObject olaui = new JSONObject(totalObject.getString("OlaUI"));
                boolean dispatch = olaui.getBoolean("Dispatch");
                boolean arrive = olaui.getBoolean("Arrive");
                boolean sign = olaui.getBoolean("Sign");
                boolean abnormal = olaui.getBoolean("Abnormal");
                boolean history_list = olaui.getBoolean("HistoryList");
                boolean task = olaui.getBoolean("Task");
                boolean upload_queue = olaui.getBoolean("UploadQueue");
                boolean olawarehourse = olaui.getBoolean("OLAWareHourse");

                JSONObject photo = new JSONObject(totalObject.getString("Photo"));
                boolean empty = photo.getBoolean("Empty");
                boolean watermark = photo.getBoolean("Watermark");

                boolean img_save = photo.getBoolean("ImgSave");
                int date_save = photo.getInt("Date_Save");


                String lang = (new JSONObject(totalObject.getString("Language"))).getString("Lang");

                OlaSharePreference.getOlaSharePreference(context).editBoolean("NoOff", nooff);
                // The new version is saved along with the settings, so later logins carrying the
                // same version skip this block.
                OlaSharePreference.getOlaSharePreference(context).editInt("version", version);
                OlaSharePreference.getOlaSharePreference(context).editBoolean("Open", open);
                OlaSharePreference.getOlaSharePreference(context).editInt("TimeCell", timecell);
                OlaSharePreference.getOlaSharePreference(context).editString("Locate_Mode", type);
                OlaSharePreference.getOlaSharePreference(context).editBoolean("Dispatch", dispatch);
                OlaSharePreference.getOlaSharePreference(context).editBoolean("Arrive", arrive);
                OlaSharePreference.getOlaSharePreference(context).editBoolean("Sign", sign);
                OlaSharePreference.getOlaSharePreference(context).editBoolean("Abnormal", abnormal);
                OlaSharePreference.getOlaSharePreference(context).editBoolean("HistoryList", history_list);
                OlaSharePreference.getOlaSharePreference(context).editBoolean("Task", task);
                OlaSharePreference.getOlaSharePreference(context).editBoolean("UploadQueue", upload_queue);
                OlaSharePreference.getOlaSharePreference(context).editBoolean("OLAWareHourse", olawarehourse);

                OlaSharePreference.getOlaSharePreference(context).editBoolean("Empty", empty);
                OlaSharePreference.getOlaSharePreference(context).editBoolean("Watermark", watermark);
                OlaSharePreference.getOlaSharePreference(context).editString("Lang", lang);

                OlaSharePreference.getOlaSharePreference(context).editBoolean("ImgSave", img_save);
                OlaSharePreference.getOlaSharePreference(context).editInt("Date_Save", date_save);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Saves the notification fields and, if msg_ttl is positive, waits two seconds on a new thread
     * and then sends message 1 to the handler. If msg_ttl parses but a later field is missing,
     * nothing is saved, yet the notification still fires with whatever values the preferences held
     * before.
     */
    private void getNotifyMsg(String notifyStr){
        int msg_ttl = 0;
        String msg_show = "";
        String msg_url = "";
        try{
            JSONObject notify = new JSONObject(notifyStr);
            msg_ttl = notify.getInt("msg_ttl");
            msg_show = notify.getString("msg_show");
            msg_url = notify.getString("msg_url");

            SharedPreferences sp = getSharedPreferences(CommonValue.SP_NotifyMsg, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor  = sp.edit();
            editor.putInt("msg_ttl", msg_ttl);
            editor.putString("msg_show", msg_show);
            editor.putString("msg_url", msg_url);
            // commit writes synchronously, so the values are stored before the delayed handler
            // reads them.
            editor.commit();

        }catch (JSONException e){
            e.printStackTrace();
        }

        if(msg_ttl > 0){
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The sleep runs on the worker thread. handleMessage runs on the handler's
                        // thread, so the notification is built there.
                        Thread.sleep(2*1000);
                        handler.sendEmptyMessage(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        }
    }

    /*
    当前服务即将销毁时需要释放锁
    * */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //解锁
        WakeUpScreen.releaseScreen();
    }

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * constructs the service. Message 1 shows the saved notification, DOWNLOAD_ZIP_FINISH_HANDLER
     * starts unzipping and Extract_ZIP_FINISH_HANDLER finishes the update.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1: {
                    //显示保存的推送消息，点击打开 msg_url
                    SharedPreferences sp = getSharedPreferences(CommonValue.SP_NotifyMsg, Context.MODE_PRIVATE);
                    // Tapping the notification opens WebViewActivity at the saved msg_url, which
                    // is empty if none was saved.
                    Intent intent = new Intent(OlaWorkService.this, WebViewActivity.class);
                    intent.putExtra("url", sp.getString("msg_url", ""));
                    MyNotification.showNotification(OlaWorkService.this, getString(R.string.app_name),
                            sp.getString("msg_show", ""), intent, -1, MyNotification.PUSH_FLAG);
                    break;
                }

                case CommonValue.DOWNLOAD_ZIP_FINISH_HANDLER: {
                    // The zip name comes from the message bundle under "name" and is joined to the
                    // per-account directory, which is also where it is extracted.
                    String zipName = msg.getData().getString("name");
                    final String unzipPath = CommonValue.GetUserFilePath(olaApp.getAcctId() + "", olaApp.getUser_id());
                    final String zipFileFullName = unzipPath + zipName;

                    // The task is given this handler so that it has a way to report back.
                    ZipExtractorTask unZipTask = new ZipExtractorTask(zipFileFullName, unzipPath, OlaWorkService.this, true, handler);
                    unZipTask.execute();
                    break;
                }

                case CommonValue.Extract_ZIP_FINISH_HANDLER:{
                    //解压成功
                        Intent responseIntent = new Intent();
                        // Broadcasts flag 1 on the web-view update action, then records
                        // zip_version for uid in the user table. Both values come from the last
                        // login reply, so with no login since the service started they are the
                        // defaults 1 and 1.
                        responseIntent.putExtra("flag", 1);
                        responseIntent.setAction(CommonValue.UPDATE_WEBVIEW_BROADCASE);
                        sendBroadcast(responseIntent);

                        TblUserInfoData db = new TblUserInfoData(OlaWorkService.this);
                        db.updateZipVer(uid, zip_version);
                    break;
                }

            }

        }

    };

}
