/*
 * Turns a geocoding JSON reply into a Bundle of latitude, longitude, formatted address and named
 * components such as city or street. getInfo reads the first result and passes it to Join, which
 * GoogleGPS also calls directly with nulls on failure.
 */
package com.IXTATIX.Google;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLocation {
    private static final String TAG = "GoogleLocation";

    public Bundle getInfo(double lat, double lon, String result) {
        Bundle info = new Bundle();
        try {
            JSONObject json = new JSONObject(result);
            JSONArray array = new JSONArray(json.getString("results"));
            // An empty results array, or a parse error, returns an empty Bundle without
            // coordinates.
            if (array.length() > 0) {
                JSONObject address = array.getJSONObject(0);
                JSONArray components = new JSONArray(address.getString("address_components"));
                info = Join(lat, lon, address.getString("formatted_address"), components);
            }
        } catch (JSONException err) {
            Log.i(TAG, err.getMessage());
        }
        return info;
    }

    public Bundle Join(double lat, double lon, String addr, JSONArray array) {
        String address = addr == null ? "" : addr;
        Bundle info = new Bundle();
        info.putDouble("latitude", lat);
        info.putDouble("longitude", lon);
        info.putString("address", address);
        if (array != null && array.length() > 0) {
            for (int j = 0; j < array.length(); j++) {
                try {
                    String long_name = array.getJSONObject(j).getString("long_name");
                    String types = array.getJSONObject(j).getString("types");
                    // Only the first type sets the key: types [locality, political] stores
                    // long_name under city. A later component with the same key overwrites the
                    // earlier one.
                    String type = new JSONArray(types).getString(0);
                    String key = AddrDiffer.getAddrDiffer(type);
                    if (key != null && key.length() > 0) {
                        info.putString(key, long_name);
                    }
                } catch (JSONException err) {
                    Log.i(TAG, err.getMessage());
                }
            }
        }
        return info;
    }
}
