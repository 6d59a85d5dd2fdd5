/*
 * Collects shared constants: server request URLs, broadcast action names, Handler message codes,
 * storage paths and the coordinate value that marks a failed fix. It also provides helpers that
 * build and create per-account, per-user folders under htmlDir, and a helper that loads a bitmap
 * from a file path.
 */
package com.dalnozo.zxxt.Common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 公共变量
 */
public class CommonValue {
    public static final String DOWNLOAD_URL = "https://downloads.example/apk/ZXXTApp.apk";
    public static final String ERROR_URL = "file:///android_asset/error_index.html";
    public final static String APP_NAME = "示例应用";
    /**
     * 正式环境
     */
    public static final String APPDATA_SERVER = System.getProperty("zxxt.server", "http://203.0.113.27:8006");
    /**
     * Each request URL below appends a pcmd command and charset=utf8 to DLL_ADDR.
     */
    public static final String VERSION_XML_URL = APPDATA_SERVER + "/apk/version.xml";
    //数据请求服务地址
    public static final String DLL_ADDR = APPDATA_SERVER + "/cspZXXTAndroidsrv/csp/cspZXXTAndroidsrv.dll?page=Default";

    //验证登陆地址
    public static final String URL_LOGIN_VERIFY = DLL_ADDR + "&pcmd=CheckLogin&charset=utf8";
    //绑定用户ID地址
    public static final String USERID_BIND_URL = DLL_ADDR + "&pcmd=BindUser&charset=utf8";
    //修改密码地址
    public static final String CHANGE_PWD_URL = DLL_ADDR + "&pcmd=ChangePwd&charset=utf8";

    /**
     * This URL is built from APPDATA_SERVER directly, so its path spelling differs in letter case
     * from the one inside DLL_ADDR.
     */
    public static final String GET_UPLOAD_IMG_URL = APPDATA_SERVER + "/cspZXXTAndroidSrv/csp/cspZXXTAndroidSrv.dll?page=Default&pcmd=UploadVinPhoto&charset=utf8";
    //上传图片地址
    public static final String UPLOAD_PHOTO_URL = DLL_ADDR + "&pcmd=UploadPhoto&charset=utf8";
    //上传头像地址
    public static final String UPLOAD_HEADIMG_URL = DLL_ADDR + "&pcmd=UploadHeadPhoto&charset=utf8";
    //上传异常log地址
    public static final String UPDATE_LOG_URL = DLL_ADDR + "&pcmd=uploadlog&charset=utf8";
    /**
     * 设置本地 HTML 下载目录
     **/
    public static final String htmlDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ola/";
    /**
     * 本地 首页 图片文件名
     **/
    public static final String path_start_page_imagename = "start_page.png";
    /**
     * 本地 登录 图标文件名
     **/
    public static final String path_login_icon_imagename = "logo.png";
    /**
     * HTML 文件下载后命名
     **/
    public static final String path_html_download_filename = "default.html";

    /**
     * Broadcast action names must match the receiver filters exactly, so they must not be changed
     * on one side only.
     */
    public static final String TabChange_BroadCast = "com.dalnozo.CapScanp.OlaActivity.TabChange_BroadCast";

    public static final String UPDATE_WEBVIEW_BROADCASE = "com.dalnozo.CapScanp.service.OlaWorkService.UPDATE_WEBVIEW_BROADCASE";

    public static final String GET_ADURL_BROADCASE = "com.dalnozo.CapScanp.Service.OlaWorkService.GET_ADURL_BROADCASE";

    public static final String UPLOAD_HEAD_IMG_REQUEST_BROADCASE = "com.dalnozo.CapScanp.service.OlaWorkService.UPLOAD_HEAD_IMG_REQUEST_BROADCASE";

    public static final String MODIFYPWD_BROADCAST_RETURN = "com.dalnozo.CapScanp.OlaWorkService.MODIFYPWD_BROADCAST_RETURN";
    /**
     * 自动登录服务广播
     */
    public static final String ACTION_LOGIN = "com.dalnozo.CapScanp.service.ACTION_LOGIN";

    public static final String ACTION_UpdateLoc = "com.dalnozo.CapScanp.OlaLocService.UpdateLoc";

    public static final String Notify_BroadCast = "com.dalnozo.CapScanp.Service.OlaWorkService.Notify_BroadCast";

    public static final int HAND_LOGIN_FLAG = 1;
    public static final int AUTO_LOGIN_FLAG = 2;
    public static final int UPLOAD_HEAD_IMG_FLAG = 3;
    public static final int MODIFY_PWD_FLAG = 10;
    /**
     * Has the same value as HAND_LOGIN_FLAG. The inline note gives its meanings: 0 means logged
     * out and 1 means logged in.
     */
    public static final int LOGIN_FLAG = 1;//0-注销，1-登陆
    public static final int HANDLER_SELECT_DAY = 9;
    public static final int SHOW_PIC_LIST = 21;
    public static final int DOWNLOAD_ZIP_START_HANDLER = 31;
    /**
     * The zip codes are chained so they stay consecutive: download is 31, 32, 33 and extraction is
     * 34, 35, 36, with no overlap.
     */
    public static final int DOWNLOAD_ZIP_PROGRESS_HANDLER = DOWNLOAD_ZIP_START_HANDLER + 1;
    public static final int DOWNLOAD_ZIP_FINISH_HANDLER = DOWNLOAD_ZIP_PROGRESS_HANDLER + 1;
    public static final int Extract_ZIP_START_HANDLER = 34;
    public static final int Extract_ZIP_PROGRESS_HANDLER = Extract_ZIP_START_HANDLER + 1;
    public static final int Extract_ZIP_FINISH_HANDLER = Extract_ZIP_PROGRESS_HANDLER + 1;

    public static final String ZIP_DOWNLOAD_NAME = "/ola.zip";
    public static final String SP_NotifyMsg = "notify_msg";

    //版本
    public static final String VER_FLAG = "-3";
    public static final String VER_NAME_EXTRA="-release";

    //定位失败时返回的经纬度值
    public static final double error_lat = Double.MIN_VALUE; // 4.9E-324

    /**
     * Resolved from external storage when the class loads, like htmlDir.
     */
    public static final String IMG_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/olaImages/";

    public static final String UPLOAD_IMG_PROGRESS = "com.dalnozo.CapScanp.Service.OLAUploadImg.UPLOAD_IMG_PROGRESS";

    public static final String UPLOAD_IMG_FINISH = "com.dalnozo.CapScanp.Service.OLAUploadImg.UPLOAD_IMG_FINISH";

    /**
     * 10 * 60 evaluates to 600. Callers decide the unit.
     */
    public static final int interval_time = 10 * 60; //位置上传的间隔时间

    public static final String CAMERA_IMG_NAME = "olaImage.jpg";

    /**
     * Not final, so it can be changed at runtime. BitmapMark reads it each time it marks a photo.
     */
    public static int IMG_POC_COLOR = Color.RED;

    /**
     * The File returned for external storage is concatenated through its string form.
     */
    public static final String IMG_PATH = Environment.getExternalStorageDirectory() + "/" + CAMERA_IMG_NAME;

    /**
     * For example, AcctID "a1" and UserID "u2" give htmlDir + "a1/u2/".
     */
    public static String GetUserFilePath(String AcctID, String UserID) {
        return htmlDir + AcctID + "/" + UserID + "/";
    }

    /**
     * The levels are created from the outside in, because mkdir creates only the last folder of a
     * path and needs its parent to exist.
     */
    public static void CheckFilePathExists(String AcctID, String UserID) {
        checkFileDirExists(CommonValue.htmlDir);
        String tmpStr = CommonValue.htmlDir + AcctID + "/";
        checkFileDirExists(tmpStr);
        tmpStr += UserID + "/";
        checkFileDirExists(tmpStr);
    }

    /**
     * An existing path is left as it is. The result of mkdir is not examined here.
     */
    private static void checkFileDirExists(String tmpStr) {
        File fin = new File(tmpStr);
        if (!fin.exists()) {
            fin.mkdir();//新建目录
        }
    }

    /**
     * 加载本地图片
     *
     * @param url
     * @return
     */
    public static Bitmap getLoacalBitmap(String url) {
        // Returns null when the file cannot be opened or read. The stream is closed in either
        // case.
        Bitmap bitmap;
        try (FileInputStream fis = new FileInputStream(url)) {
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap=null;
        }
        return bitmap;
    }
}
