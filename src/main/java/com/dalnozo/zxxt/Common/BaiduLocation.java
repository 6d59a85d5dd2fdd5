/*
 * Receives Baidu location SDK fixes through the application's shared location service and writes
 * usable ones to the local location table. The constructor registers the listener. startBaiduLoc
 * restarts the service, and onStop unregisters the listener and stops the service. A fix is kept
 * only when it is a GPS or network fix whose coordinates differ from CommonValue.error_lat. The
 * diagnostic callback builds a text explanation and shows it as a toast for every location type
 * except network location.
 */
package com.dalnozo.zxxt.Common;

import android.content.Context;
import android.widget.Toast;

import com.IXTATIX.OLA.Common.OLADate;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.dalnozo.zxxt.DataBase.TblLocData;

/*
* 百度定位
*/
public class BaiduLocation {

    /**
     * Needed both to open TblLocData when a fix arrives and to show diagnostic toasts, so it must
     * be set before any callback fires.
     */
    private Context context = null;
    private LocationService locationService;

    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Any location type other than GPS or network returns here without writing a row.
            if (location == null)
                return;
            int locType = location.getLocType();
            if (!(locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation))
                return;
            // The coordinates become strings so they can be compared with the text of error_lat:
            // "" + Double.MIN_VALUE gives "4.9E-324", so a fix reporting exactly that value is
            // dropped.
            String latitude = "" + location.getLatitude();
            String longitude = "" + location.getLongitude();
            if (!latitude.equals(CommonValue.error_lat + ""))
                if (!longitude.equals(CommonValue.error_lat + "")) {
                    // A new table helper is created for each stored fix, using the context
                    // captured at construction.
                    TblLocData tbl = new TblLocData(context);
                    String address = location.getAddress().address;
                    String date = OLADate.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                    // Each nullable address part is replaced with an empty string, so addLocData
                    // always receives non-null text along with the timestamp built above.
                    tbl.addLocData(latitude, longitude,
                            address == null ? "" : address,
                            location.getProvince() == null ? "" : location.getProvince(),
                            location.getCity() == null ? "" : location.getCity(),
                            location.getDistrict() == null ? "" : location.getDistrict(),
                            location.getStreet() == null ? "" : location.getStreet(), date
                    );
                }
        }

        /**
         * 百度定位诊断
         */
        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
            // The prefix is always present, so a combination that matches no branch below still
            // produces a toast holding just the prefix.
            StringBuffer sb = new StringBuffer(256);
            sb.append("诊断结果: ");
            // Diagnostic types 1 and 2 occur only with network location, and the check at the end
            // of this method never shows these messages.
            if (locType == BDLocation.TypeNetWorkLocation) {
                if (diagnosticType == 1) {
                    sb.append("网络定位成功，没有开启GPS，建议打开GPS会更好");
                    sb.append("\n" + diagnosticMessage);
                } else if (diagnosticType == 2) {
                    sb.append("网络定位成功，没有开启Wi-Fi，建议打开Wi-Fi会更好");
                    sb.append("\n" + diagnosticMessage);
                }
            } else if (locType == 67) {
                if (diagnosticType == 3) {
                    sb.append("定位失败，请您检查您的网络状态");
                    sb.append("\n" + diagnosticMessage);
                }
            } else if(locType == BDLocation.TypeCriteriaException){
                if (diagnosticType == 4) {
                    sb.append("定位失败，无法获取任何有效定位依据");
                    sb.append("\n" + diagnosticMessage);
                } else if (diagnosticType == 5) {
                    sb.append("定位失败，无法获取有效定位依据，请检查运营商网络或者Wi-Fi网络是否正常开启，尝试重新请求定位");
                    sb.append(diagnosticMessage);
                } else if (diagnosticType == 6) {
                    sb.append("定位失败，无法获取有效定位依据，请尝试插入一张sim卡或打开Wi-Fi重试");
                    sb.append("\n" + diagnosticMessage);
                } else if (diagnosticType == 7) {
                    sb.append("定位失败，飞行模式下无法获取有效定位依据，请关闭飞行模式重试");
                    sb.append("\n" + diagnosticMessage);
                } else if (diagnosticType == 9) {
                    sb.append("定位失败，无法获取任何有效定位依据");
                    sb.append("\n" + diagnosticMessage);
                }
            } else if (locType == 167) {
                if (diagnosticType == 8) {
                    sb.append("定位失败，请确认您定位的开关打开状态，是否赋予APP定位权限");
                    sb.append("\n" + diagnosticMessage);
                }
            }
            // Network-location diagnostics are built but not shown, and every other location type
            // produces a long toast.
            if (locType != BDLocation.TypeNetWorkLocation)
                Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * The application context must be an OlaApplication, or the cast fails. The listener is
     * registered at once, so fixes are stored as soon as the service starts.
     */
    public BaiduLocation(Context context) {
        this.context = context;
        locationService = ((OlaApplication) context.getApplicationContext()).locationService;
        locationService.registerListener(mListener);
    }

    /**
     * The service is stopped before it is started, so calling this repeatedly restarts location
     * requests instead of stacking them.
     */
    public void startBaiduLoc() {
        if (locationService != null)
            locationService.stop();
        locationService.start();
    }

    /**
     * After this call, this instance no longer receives fixes, even if startBaiduLoc is called
     * again, because registration happens only in the constructor.
     */
    public void onStop() {
        locationService.unregisterListener(mListener); //注销掉监听
        locationService.stop(); //停止定位服务
    }
}
