/*
 * Records this app's network traffic as deltas. It reads the cumulative receive and transmit byte
 * counters for a uid kept in preferences and subtracts the totals saved on the last run. Positive
 * deltas are written to TblNetCounter as mobile or wifi rows, and the new totals are stored as the
 * next baseline. Because the baseline lives in the shared account preferences, deltas carry across
 * process restarts.
 */
package com.dalnozo.zxxt.Common;

import android.content.Context;
import android.net.TrafficStats;

import com.IXTATIX.OLA.Common.GetNetStyle;
import com.dalnozo.zxxt.DataBase.TblNetCounter;

/**
 * 流量统计
 */

public class OlaTrafficStats {

    private GetNetStyle getNetStyle;
    private long upload_last_data; //记录上传流量历史值
    private long download_last_data; //记录下载流量历史值

    private OlaSharePreference olaShare=null;
    private TblNetCounter tblNetCounter; //操作流量统计的表
    private static OlaTrafficStats trafficStats;


    /**
     * The constructor is public, so separate instances can exist besides the getInstance one; all
     * of them share the same stored baseline.
     */
    public OlaTrafficStats(Context mContext) {
        olaShare = OlaSharePreference.getOlaSharePreference(mContext);
        tblNetCounter  = TblNetCounter.instance(mContext);
        getNetStyle  = new GetNetStyle(mContext);
    }

    /**
     * 获取对象
     * @param mContext Application
     */
    public static OlaTrafficStats getInstance(Context mContext){
        // The first caller's context is kept; later contexts are ignored.
        if(trafficStats == null){
           trafficStats = new OlaTrafficStats(mContext);
        }
        return trafficStats;
    }

    /**
     * 将流量统计写入到数据库
     * @param net_id //1->wifi, 0->2G/3G
     */
    public void saveTrafficStats(int net_id){

        // A missing "APP_UID" yields -1, and the byte counters are then read for that uid.
        int uid = olaShare.getSPInt("APP_UID");
        long current_download_data = TrafficStats
                .getUidRxBytes(uid);
        long current_upload_data = TrafficStats
                .getUidTxBytes(uid);

        download_last_data=olaShare.getSPLong("download_last_data");
        upload_last_data=olaShare.getSPLong("upload_last_data");

        // Each delta is current minus the saved total; a missing baseline counts as -1. With a
        // saved 1000 and a current 1500 the delta is 500. If the counters fall below the saved
        // value, the delta is negative and that direction writes no row.
        long upload_up_data = current_upload_data - upload_last_data;
        long download_up_data = current_download_data - download_last_data;

        // A row is inserted only for a direction whose delta is positive, yet both baselines are
        // overwritten together. So when one delta is positive and the other negative, the negative
        // side is reset to the lower current total.
        if (upload_up_data > 0 || download_up_data > 0) {
            // 1->下载, 0->上传
            switch (net_id) {
                // 0 means mobile data and 1 means wifi, as noted above. Any other net_id inserts
                // nothing and leaves the baselines unchanged, although last_netId is still written
                // below.
                case 0:
                    if (download_up_data > 0)
                        tblNetCounter.insertGPRSData(1, download_up_data);
                    if (upload_up_data > 0)
                        tblNetCounter.insertGPRSData(0, upload_up_data);

                    olaShare.editLong("download_last_data",
                            current_download_data);
                    olaShare.editLong("download_last_data",
                            current_download_data);
                    olaShare.editLong("upload_last_data",
                            current_upload_data);
                    olaShare.editInt("last_netId", getNetStyle.getCurrentNetType());
                    break;
                case 1:
                    if (download_up_data > 0)
                        tblNetCounter.insertWifiData(1, download_up_data);
                    if (upload_up_data > 0)
                        tblNetCounter.insertWifiData(0, upload_up_data);

                    olaShare.editLong("download_last_data",
                            current_download_data);
                    olaShare.editLong("upload_last_data",
                            current_upload_data);
                    break;
            }
            olaShare.editInt("last_netId", getNetStyle.getCurrentNetType());
        }
    }
}
