/*
 * Reports whether the GPS location provider is enabled, returning false when the location service
 * is unavailable.
 */
package com.IXTATIX.Google;

import android.content.Context;
import android.location.LocationManager;

public class GetGpsState {
    // GPS是否打开
    public static boolean getGpsState(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
