package com.dalnozo.zxxt.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.IXTATIX.OLALib.OLAImageProc;
import com.dalnozo.zxxt.R;

import java.util.ArrayList;

public class BitmapMark {
    private String tips1 = "";
    private String tips2 = "";
    private String tips3 = "";
    private String tips4 = "";
    private String tips5 = "";
    private String tips6 = "";
    private OlaApplication olaApp = null;
    private SharedPreferences sharedPreferences=null;
    public BitmapMark(Context context) {
        this.sharedPreferences=context.getSharedPreferences (OlaSharePreference.ACCOUNT_XML_NAME, Context.MODE_PRIVATE);
        olaApp = (OlaApplication) context.getApplicationContext();
        this.tips1 = context.getResources().getString(R.string.lon);
        this.tips2 = context.getResources().getString(R.string.lat);
        this.tips3 = context.getResources().getString(R.string.take_time);
        this.tips4 = context.getResources().getString(R.string.who_upload);
        this.tips5 = context.getResources().getString(R.string.num_text);
        this.tips6 = context.getResources().getString(R.string.lasttime);
    }

    public Bitmap markForArray(Bitmap bitmap,ArrayList<String> photoParams){
        //图片添加水印
        if(sharedPreferences.getBoolean("Watermark",true)) {
            String uname = olaApp.getUname();
            ArrayList<String> marks = new ArrayList<>();
            marks.add(tips5 + photoParams.get(0));
            marks.add(photoParams.get(1));
            marks.add(tips1 + photoParams.get(3) + tips2 + photoParams.get(2));
            marks.add(tips3 + photoParams.get(4));
            marks.add(tips6 + photoParams.get(5));
            marks.add(tips4 + uname + "  " + olaApp.getMode_Ver() + " ver " + olaApp.getAPK_Ver());
            OLAImageProc.setColor(CommonValue.IMG_POC_COLOR);
            OLAImageProc.setY(bitmap.getHeight()/4);
            OLAImageProc.setLineSpace((int) olaApp.getTextSize(bitmap));
            OLAImageProc.setTextSize(olaApp.getTextSize(bitmap));
            return OLAImageProc.MarkInBitmap(bitmap,marks);
        }
        return bitmap;
    }
}
