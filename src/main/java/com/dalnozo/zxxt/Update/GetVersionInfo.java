/*
 * Checks whether a newer build is published. getVersionInfoFromServer fetches the version document
 * at CommonValue.VERSION_XML_URL over HTTP and passes the stream to XMLParserUtil. isUpdate then
 * compares the parsed version code with the installed package's versionCode, copying the update
 * details onto the shared OlaApplication along the way.
 */
package com.dalnozo.zxxt.Update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.Common.OlaApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GetVersionInfo {
    /**
     * Receives the server's update details; the constructor's cast requires the application object
     * to be an OlaApplication.
     */
    private OlaApplication olaApp;
    private Context context;

    public GetVersionInfo(Context context) {
        this.context = context;
        this.olaApp = (OlaApplication) context.getApplicationContext();
    }

    /**
     * 版本信息获取和比较
     * 判断服务器的版本是否高于当前版本
     */
    public boolean isUpdate() {
        VersionInfo versionInfo = getVersionInfoFromServer();
        // A null result, from a bad URL or a failed request, counts as no update.
        if (versionInfo == null) {
            return false;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            int currentVersionNumber = packageInfo.versionCode;//当前apk版本
            int newestVersionNumber = versionInfo.getVersionCode();//服务器保存的最新版本

            // These are written before the comparison, so they hold server values even when no
            // update follows.
            olaApp.displayStr = versionInfo.getDisplayMessage();
            olaApp.apkName = versionInfo.getApkName();
            olaApp.downloadURl = versionInfo.getDownloadURL();
            // Strict integer comparison: installed 3 and server 5 gives true, equal codes give
            // false.
            if (newestVersionNumber > currentVersionNumber) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取网络版本信息
     */
    private VersionInfo getVersionInfoFromServer() {
        URL url = null;
        try {
            url = new URL(CommonValue.VERSION_XML_URL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (url == null) return null;

        HttpURLConnection urlConn = null;
        VersionInfo versionInfo;
        try {
            urlConn = (HttpURLConnection) url.openConnection();
            InputStream is = urlConn.getInputStream();

            versionInfo = XMLParserUtil.getUpdateInfo(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failure while connecting or reading yields null, which isUpdate treats as no
            // update.
            return null;
        } finally {
            // Runs on success and failure alike, releasing the connection after the stream is
            // consumed.
            if (urlConn != null) urlConn.disconnect();
        }

        return versionInfo;
    }


}
