/*
 * Tracks the device location and turns it into a street address through the Google geocoding web
 * service. The constructor registers a listener at once, using either the GPS or the network
 * provider, and the listener keeps only the latest non-null fix in mLocation. GetCurrentAddr or
 * ChangeForAddr then requests the address for a position. Both the success and failure callbacks
 * hand a Bundle built by GoogleLocation to the Handler given to setHandler, as message
 * MESSAGE_GET. release stops the updates.
 */
package com.IXTATIX.Google;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.IXTATIX.OLA.Common.OLAString;
import com.IXTATIX.OLALib.OLAInternet;
import com.IXTATIX.OLALib.http.OLAHttpCallBack;

public class GoogleGPS {
    private static final String GETADDR_URL = "https://maps.google.com/maps/api/geocode/json?latlng=";
    private static final String GETADDR_URL1 = "&language=";
    private static final String GETADDR_URL2 = "&sensor=false";
    public static final int GPS_CLOSE = 1;
    public static final String GPS_DATA = "gps_data";
    /**
     * Minimum distance in metres between updates, passed to requestLocationUpdates.
     */
    private static final int LIMIT_STEP = 5;
    /**
     * Minimum interval between updates, in milliseconds, so 300 ms.
     */
    private static final long LIMIT_TIME = 300;
    public static final int LOCATION_NONE = 2;
    public static final int LOCATION_STATUS = 12;
    public static final int MESSAGE_GET = 11;
    public static final int PROVIDER_NONO = 13;
    public static final int STATUS = 1;
    private Handler handler;
    private LocationManager locationManager;
    /**
     * Language sent in the query. The constructor only replaces it with zh-EN or zh-CN.
     */
    private String lang = "zh-EN";
    private Location mLocation = null;
    /**
     * Status and provider changes pass null, so they never clear the stored fix.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            GoogleGPS.this.updateWithNewLocation(null);
        }

        @Override
        public void onProviderEnabled(String provider) {
            GoogleGPS.this.updateWithNewLocation(null);
        }

        @Override
        public void onProviderDisabled(String provider) {
            GoogleGPS.this.updateWithNewLocation(null);
        }

        @Override
        public void onLocationChanged(Location location) {
            GoogleGPS.this.updateWithNewLocation(location);
        }
    };
    private Context mContext;

    /**
     * Location updates start here, so the app needs location permission. Any other langs value,
     * null included, keeps the default.
     */
    public GoogleGPS(Context context, String langs) {
        this.mContext = context;
        if (langs != null && (langs.equals("zh-EN") || langs.equals("zh-CN"))) {
            this.lang = langs;
        }
        getLocation(this.mContext);
    }

    /**
     * Returns 0.0 until a first fix arrives, and ChangeForAddr reads 0.0 as no position.
     */
    public double getLat() {
        if (this.mLocation != null) {
            return this.mLocation.getLatitude();
        }
        return 0.0;
    }

    public double getLon() {
        if (this.mLocation != null) {
            return this.mLocation.getLongitude();
        }
        return 0.0;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void getLocation(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is used when GetGpsState reports true, otherwise the network provider. The choice is
        // made once and is not revisited.
        String provider = GetGpsState.getGpsState(context) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // Seeds mLocation with the cached fix, if any, so GetCurrentAddr can work before the first
        // update.
        updateWithNewLocation(this.locationManager.getLastKnownLocation(provider));
        this.locationManager.requestLocationUpdates(provider, LIMIT_TIME, LIMIT_STEP, this.locationListener);
    }

    /**
     * 停止定位更新；不再用这个对象时（如界面关闭）调用
     */
    public void release() {
        this.locationManager.removeUpdates(this.locationListener);
    }

    // Keeps the last known location when the update carries none
    private void updateWithNewLocation(Location location) {
        if (location != null) {
            this.mLocation = location;
        }
    }

    /**
     * Does nothing while no fix is held, so no message is sent.
     */
    public void GetCurrentAddr() {
        if (this.mLocation != null) {
            ChangeForAddr(this.mLocation.getLatitude(), this.mLocation.getLongitude());
        }
    }

    /**
     * Both strings go through OLAString.parseStrToDouble before the numeric overload applies its
     * zero check.
     */
    public void ChangeForAddr(String lat, String lon) {
        double dlat = OLAString.parseStrToDouble(lat);
        double dlon = OLAString.parseStrToDouble(lon);
        ChangeForAddr(dlat, dlon);
    }

    public void ChangeForAddr(final double lat, final double lon) {
        // A zero latitude or longitude is taken as missing and skips the request, so points on the
        // equator or prime meridian never get an address.
        if (lat != 0.0 && lon != 0.0) {
            // For lat 31.2, lon 121.5 and lang zh-CN, the URL ends in
            // latlng=31.2,121.5&language=zh-CN&sensor=false.
            new OLAInternet().get(GETADDR_URL + lat + "," + lon + GETADDR_URL1 + this.lang + GETADDR_URL2, new OLAHttpCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    // The reply arrives as Object and is cast to String, the raw JSON text that
                    // GoogleLocation parses.
                    String result = (String) t;
                    Bundle b = new GoogleLocation().getInfo(lat, lon, result);
                    GoogleGPS.this.sendHandler(b);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // On failure the Bundle still carries the coordinates, with an empty address
                    // and no component keys.
                    Bundle b = new GoogleLocation().Join(lat, lon, null, null);
                    GoogleGPS.this.sendHandler(b);
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        }
    }

    /**
     * setHandler must be called before any reply arrives, or this throws NullPointerException. The
     * message code is MESSAGE_GET.
     */
    private void sendHandler(Bundle b) {
        Message msg = this.handler.obtainMessage(MESSAGE_GET);
        msg.setData(b);
        this.handler.sendMessage(msg);
    }
}
