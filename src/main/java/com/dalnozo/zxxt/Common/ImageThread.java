/*
 * Saves a photo that was just taken and records it against the current order, running on its own
 * thread so that decoding and writing images stay off the caller's thread. The constructor reads
 * the order number, extra data, node type and document type once from TblOrderData, so a thread
 * object always uses the order that was current when it was built. run decodes the image at
 * CommonValue.IMG_PATH and stores a full-size copy and a thumbnail under
 * CommonValue.IMG_FILE_PATH. It then adds a row through TblImgControl only if a recent, valid
 * location is stored in TblLocData. Each path that has an SD card reports back to mHandler, either
 * FINISH_HANDLER with the file names and position or TOAST_HANDLER with a message text.
 */
package com.dalnozo.zxxt.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.IXTATIX.OLA.Common.OLADate;
import com.IXTATIX.OLALib.OLADisk;
import com.IXTATIX.OLALib.OLAImageProc;
import com.dalnozo.zxxt.DataBase.TblImgControl;
import com.dalnozo.zxxt.DataBase.TblLocData;
import com.dalnozo.zxxt.DataBase.TblOrderData;
import com.dalnozo.zxxt.R;

import java.io.File;
import java.util.HashMap;

/**
 * 保存拍摄的图片并写入图片记录的线程
 */
public class ImageThread extends Thread {

    private Context mContext = null;
    private Handler mHandler = null;
    private TblImgControl tblImgControl;
    private TblOrderData  tblOrderData= null;
    /**
     * Filled in init from the order row; it becomes part of every image file name built in run.
     */
    private String orderno = "";

    private int numtype; //单据类型
    private String extra_data="";
    private TblLocData tblLocData = null;
    private OlaApplication olaApp;

    private int stype;   //回传节点类型

    /**
     * The handler tells the two outcomes apart by Message.what; only FINISH_HANDLER carries the
     * saved-image bundle.
     */
    public static final int FINISH_HANDLER = 0X0C;
    public static final int TOAST_HANDLER = 0X0D;

    public ImageThread(Context context, Handler handler) {
        init(context, handler);
    }

    private void init(Context context, Handler handler) {
        olaApp = (OlaApplication) context.getApplicationContext();
        mContext = context;
        mHandler = handler;
        tblImgControl = new TblImgControl(mContext);
        tblOrderData= new  TblOrderData(mContext);
        tblLocData =  new TblLocData(mContext);
        HashMap<String, Object> map = tblOrderData.getOrderData();
        orderno = (String) map.get("orderno");
        extra_data=(String)map.get("extra_data");
        // If the order row has no "stype" or "numtype" entry, toString throws
        // NullPointerException. A value that is not an integer throws NumberFormatException, so
        // the constructor itself fails.
        stype=Integer.parseInt(map.get("stype").toString());
        numtype = Integer.parseInt(map.get("numtype").toString());
    }

    @Override
    public void run() {
        // With no SD card, run returns without sending any message, so the handler hears nothing
        // at all.
        if(OLADisk.hasSdcard()) {
            Bitmap curPhoto = OLAImageProc.DecodeFile(CommonValue.IMG_PATH);
            if (curPhoto != null) {
                String nowdate;
                File file = new File(CommonValue.IMG_FILE_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // The name is "ola", then the order number, then a yyyyMMddHHmmss timestamp, so
                // two captures for one order differ only when they are at least a second apart.
                String imgStr = "ola" + orderno
                        + OLADate.getCurrentDate("yyyyMMddHHmmss") + ".jpg";

                // 存图片
                OLAImageProc.SaveImage(curPhoto,
                        CommonValue.IMG_FILE_PATH, imgStr);

                Bitmap bmpbg = OLAImageProc.ResizeBitmapByWidth(curPhoto, 60); //生成缓存图片
                // The thumbnail keeps the full image's name with an "l" in front and sits in the
                // same folder, so either name can be derived from the other.
                String bmp_imgStr = "l" + imgStr;
                OLAImageProc.SaveImage(bmpbg,CommonValue.IMG_FILE_PATH, bmp_imgStr);


                // Slots are filled strictly by position below. Index 2 is always an empty string
                // and index 14 is always 1.
                Object[] imgParam = new Object[18];
                nowdate = OLADate.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                String userid = olaApp.getUser_id();
                HashMap<String, String> curLocMap = tblLocData.getLocData();
                String curLat = "";
                String lastloctime = "";
                String curLon = "";
                String address = "";
                String province = "";
                String city = "";
                String area = "";
                String street = "";

                if (curLocMap.get("lat") != null) {
                    curLat = curLocMap.get("lat");
                }
                if (curLocMap.get("lasttime") != null) {
                    lastloctime = curLocMap.get("lasttime");
                }

                // The gap is measured from the last successful fix to now. It is computed before
                // the location checks, even when lastloctime is still empty.
                long diff = OLADate.diff(nowdate, lastloctime);//判断当前时间与系统最后定位成功时间差

                 // A latitude that is empty or equal to CommonValue.error_lat counts as no
                 // location, and the noLoc message is sent instead.
                 if (curLat.length() > 0 && !curLat.equals(CommonValue.error_lat + "")) {

                    // The gap must lie within 0 to 900 as OLADate.diff returns it. A negative gap,
                    // where the fix is recorded after now, is also rejected and leads to the
                    // message that quotes lastloctime.
                    if(diff>=0 && diff<=900) {//距离最后一次定位成功的时间差超过900，定位结果无效！

                             // Every location field that is absent from the map stays an empty
                             // string, so the record and the bundle never hold null for them.
                             if (curLocMap.get("lat") != null) {
                                curLat = curLocMap.get("lat");
                            } if (curLocMap.get("lon") != null) {
                                curLon = curLocMap.get("lon");
                            } if (curLocMap.get("addr") != null) {
                                address = curLocMap.get("addr");
                            } if (curLocMap.get("province") != null) {
                                province = curLocMap.get("province");
                            }  if (curLocMap.get("city") != null) {
                                city = curLocMap.get("city");
                            }  if (curLocMap.get("district") != null) {
                                area = curLocMap.get("district");
                            }  if (curLocMap.get("street") != null) {
                                street = curLocMap.get("street");
                            }


                                imgParam[0] = userid;
                                imgParam[1] = orderno;
                                imgParam[2] = "";
                                imgParam[3] = imgStr;
                                imgParam[4] = bmp_imgStr; //缓存图片路径
                                imgParam[5] = nowdate;
                                imgParam[6] = curLon;
                                imgParam[7] = curLat;
                                imgParam[8] = province;
                                imgParam[9] = city;
                                imgParam[10] = area;
                                imgParam[11] = street;
                                imgParam[12] = address;
                                imgParam[13] = stype; // 回传节点类型
                                imgParam[14] = 1; // 存储，添加一条新照片纪录标志
                                imgParam[15] = numtype;
                                imgParam[16] = extra_data;
                                imgParam[17] =lastloctime;  //系统最后一次定位成功时间
                                // A false result means no row was stored, and only the noSave
                                // toast is sent.
                                boolean bln = tblImgControl.addimg(imgParam);

                                if (bln) {
                                    // The receiver reads these bundle keys: imgStr is the full
                                    // image file name, showImg the thumbnail name, and uploadtime
                                    // the same nowdate that went into the record.
                                    Message msg = mHandler
                                            .obtainMessage(FINISH_HANDLER);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("imgStr", imgStr);
                                    bundle.putString("showImg", bmp_imgStr);
                                    bundle.putString("lat", curLat);
                                    bundle.putString("lon", curLon);
                                    bundle.putString("addr", address);
                                    bundle.putString("uploadtime", nowdate);

                                    msg.setData(bundle);
                                    mHandler.sendMessage(msg);
                                } else {
                                    sendToastHandler(mContext.getResources().getString(R.string.noSave));
                                }


                }else {
                        sendToastHandler("系统最后一次定位时间为" + lastloctime + ",请尝试重新定位后再进行操作！");
                    }

                } else {
                    sendToastHandler(mContext.getResources().getString(
                            R.string.noLoc));
                }
            } else {
                // The decode returned null, so no file is written and no record is made.
                sendToastHandler(mContext.getResources().getString(
                        R.string.getpic_fail));
            }
        }
        super.run();
    }

    /**
     * 发送提示消息给Handler,更新UI
     */
    private void sendToastHandler(String value) {
        // The text travels under the bundle key "value"; this is the only key set for
        // TOAST_HANDLER messages.
        Message msg = mHandler.obtainMessage(TOAST_HANDLER);
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
}
