/*
 * Plain field holder for a cell's id, area code, and country and network codes.
 */
package com.IXTATIX.Google;

public class CellIDInfo {
    public int cellId;
    public int locationAreaCode;
    public String mobileCountryCode;
    public String mobileNetworkCode;
}
