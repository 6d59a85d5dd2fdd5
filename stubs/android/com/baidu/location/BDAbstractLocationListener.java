// Stand-in (stubs/android) for an outside SDK that can't be had here; the class comment says which part.
package com.baidu.location;

/*
 * Stand-in for the listener of the outside location SDK, which can't be had (a device and its
 * provider's cloud). LocationClient calls it with a fix or a diagnostic.
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);

    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
