/*
 * Reads phone details through TelephonyManager after checking READ_PHONE_STATE. Without that
 * permission, a getter returns an empty string. When built from an Activity, the getter also
 * requests the permission with request code 1009, but the result arrives later, so the caller must
 * retry. getPhoneNo also stores the value from getIMEI in a static field that getIMSI returns.
 */
package com.dalnozo.zxxt.Common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

public class GetSIMInfo {
    /**
     * Shared by all instances. It holds the result of getIMEI and stays null until getPhoneNo runs
     * with the permission granted.
     */
    private static String IMSI;
    private TelephonyManager tm = null;
    private Activity mActivity = null;
    private Context mContext = null;//查权限用；只有 Activity 才能请求权限

    public GetSIMInfo(Activity activity) {
        this.mActivity = activity;
        this.mContext = activity;
        // The service may be null, and in that case the permission-checked getters return empty
        // strings.
        tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public GetSIMInfo(Context context) {
        this.mContext = context;
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getPhoneNo() {
        String pNo = "";
        if (tm != null) {
            int permission = ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.READ_PHONE_STATE);

            // This request asks for storage and camera permissions as well as phone state, and
            // this call still returns "".
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                if (mActivity != null) ActivityCompat.requestPermissions(
                        mActivity,
                        new String[]{Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                        },
                        1009
                );
            } else {
                IMSI = getIMEI();
                // A null line number leaves pNo as the empty string.
                if (tm.getLine1Number() != null)
                    pNo = tm.getLine1Number();
            }
        }
        return pNo;
    }

    public String getIMEI() {
        String uuid = "";
        if (tm != null) {
            int permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                // Returns the device ID only when the permission is already granted. Otherwise it
                // returns the empty string.
                uuid = tm.getDeviceId();
            } else if (mActivity != null) {// We don't have permission so prompt the user
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1009);
            }
        }
        return uuid;
    }

    public String getNetWorkOperator() {
        return tm.getNetworkOperator();
    }

    public String getNetworkOperatorName() {
        return tm.getNetworkOperatorName();
    }

    public String getmIMSI() {
        String mIMSI = "";
        if (tm != null) {
            int permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                // The subscriber ID is read only with the permission granted. In every other case
                // the result is "".
                mIMSI = tm.getSubscriberId();
            } else if (mActivity != null) {// We don't have permission so prompt the user
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1009);
            }
        }
        return mIMSI;
    }

    /**
     * Reflects only the last successful getPhoneNo call on any instance.
     */
    public static String getIMSI() {
        return IMSI;
    }
}
