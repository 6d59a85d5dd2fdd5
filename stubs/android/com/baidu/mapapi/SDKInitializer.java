// Stand-in (stubs/android) for an outside SDK that can't be had here; the class comment says which part.
package com.baidu.mapapi;

import android.content.Context;

/*
 * Stand-in for the start-up of the outside map SDK, which can't be had (a device and its
 * provider's cloud). The stand-in keeps no map and no coordinate conversion, so there is
 * nothing to set up.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType coordType) {
    }
}
