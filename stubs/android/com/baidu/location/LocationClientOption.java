// Stand-in (stubs/android) for an outside SDK that can't be had here; the class comment says which part.
package com.baidu.location;

/*
 * Stand-in for the request options of the outside location SDK, which can't be had (a device and
 * its provider's cloud). LocationClient reads isNeedAddress; the coordinates are handed on as the
 * device gives them, whatever type is asked for.
 */
public class LocationClientOption {

    boolean isNeedAddress;

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
