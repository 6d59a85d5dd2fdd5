// Stand-in (stubs/android) for an outside SDK that can't be had here; the class comment says which part.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the location client of the outside location SDK, which can't be had (a device and
 * its provider's cloud). start() hands the device's last known fix (GPS, else network), with an
 * address from the device's Geocoder when it has one, to the listeners on the main thread; with
 * no fix it reports the diagnostic (62, 4).
 */
public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void stop() {
        started = false;
    }

    public void start() {
        started = true;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        int type = BDLocation.TypeGpsLocation;
        Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null) {
            type = BDLocation.TypeNetWorkLocation;
            fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        final BDLocation location = fix == null ? null
                : new BDLocation(type, fix.getLatitude(), fix.getLongitude(), findAddress(fix));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started)
                    return;
                for (BDAbstractLocationListener l : new ArrayList<BDAbstractLocationListener>(listeners)) {
                    if (location != null)
                        l.onReceiveLocation(location);
                    else
                        l.onLocDiagnosticMessage(BDLocation.TypeCriteriaException, 4, "无可用定位 (no last known location)");
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private Address findAddress(Location fix) {
        if (!option.isNeedAddress || !Geocoder.isPresent())
            return null;
        try {
            List<Address> list = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (IOException e) {
            return null;
        }
    }
}
