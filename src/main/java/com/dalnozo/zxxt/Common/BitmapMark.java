/*
 * Draws a block of text lines onto a photo bitmap when the "Watermark" preference allows it.
 * Captions are read from string resources once, in the constructor. markForArray then joins them
 * with the photo parameters, the user name and the version strings from OlaApplication, and hands
 * them to OLAImageProc for drawing.
 */
package com.dalnozo.zxxt.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.IXTATIX.OLALib.OLAImageProc;
import com.dalnozo.zxxt.R;

import java.util.ArrayList;

public class BitmapMark {
    private String lonTips = "";
    private String latTips = "";
    private String takeTimeTips = "";
    private String whoUploadTips = "";
    private String numTips = "";
    private String lastTimeTips = "";
    private OlaApplication olaApp = null;
    private SharedPreferences sharedPreferences=null;
    /**
     * The preferences file and the captions are captured here, so later changes to the language
     * resources do not affect an existing instance.
     */
    public BitmapMark(Context context) {
        this.sharedPreferences=context.getSharedPreferences (OlaSharePreference.ACCOUNT_XML_NAME, Context.MODE_PRIVATE);
        olaApp = (OlaApplication) context.getApplicationContext();
        this.lonTips = context.getResources().getString(R.string.lon);
        this.latTips = context.getResources().getString(R.string.lat);
        this.takeTimeTips = context.getResources().getString(R.string.take_time);
        this.whoUploadTips = context.getResources().getString(R.string.who_upload);
        this.numTips = context.getResources().getString(R.string.num_text);
        this.lastTimeTips = context.getResources().getString(R.string.lasttime);
    }

    /**
     * photoParams must hold at least six entries. Index 0 is the number, index 1 is used as given,
     * index 3 is longitude, index 2 is latitude (longitude is printed first), and indexes 4 and 5
     * are the two times.
     */
    public Bitmap markForArray(Bitmap bitmap,ArrayList<String> photoParams){
        //图片添加水印
        if(sharedPreferences.getBoolean("Watermark",true)) {
            String uname = olaApp.getUname();
            ArrayList<String> marks = new ArrayList<>();
            marks.add(numTips + photoParams.get(0));
            marks.add(photoParams.get(1));
            marks.add(lonTips + photoParams.get(3) + latTips + photoParams.get(2));
            marks.add(takeTimeTips + photoParams.get(4));
            marks.add(lastTimeTips + photoParams.get(5));
            // The last line joins the uploader name, the mode version and the APK version, with
            // two spaces between the name and the mode.
            marks.add(whoUploadTips + uname + "  " + olaApp.getMode_Ver() + " ver " + olaApp.getAPK_Ver());
            OLAImageProc.setColor(CommonValue.IMG_POC_COLOR);
            // Text starts a quarter of the way down. For example, a 1200-pixel-tall photo gets y =
            // 300.
            OLAImageProc.setY(bitmap.getHeight()/4);
            // Line spacing equals the text size truncated to int, and both are derived from the
            // bitmap by getTextSize.
            OLAImageProc.setLineSpace((int) olaApp.getTextSize(bitmap));
            OLAImageProc.setTextSize(olaApp.getTextSize(bitmap));
            return OLAImageProc.MarkInBitmap(bitmap,marks);
        }
        // When the watermark is disabled, the input bitmap is returned unchanged.
        return bitmap;
    }
}
