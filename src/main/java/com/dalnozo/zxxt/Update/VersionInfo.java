/*
 * Plain holder filled by XMLParserUtil.getUpdateInfo. Strings start empty and versionCode starts
 * at 0, so any element missing from the XML leaves these defaults.
 */
package com.dalnozo.zxxt.Update;

/**
 * 服务器 version.xml 中的版本信息
 */
public class VersionInfo {
    /**
     * Parsed with Integer.parseInt after trimming whitespace.
     */
    private int versionCode;
    private String displayMessage = "";
    private String apkName = "";
    private String downloadURL = "";

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }
}
