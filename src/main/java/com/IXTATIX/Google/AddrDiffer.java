/*
 * Translates a reverse-geocoding address component type into the shorter key under which the
 * address Bundle stores that component's name. Six types are recognised, and any other type yields
 * an empty string.
 */
package com.IXTATIX.Google;

public class AddrDiffer {
    private static final String CITY = "locality";
    private static final String COUNTRY = "country";
    private static final String DISTRICT = "sublocality";
    private static final String PROVINCE = "administrative_area_level_1";
    private static final String STREET = "route";
    private static final String STREET_NUM = "street_number";

    public static String getAddrDiffer(String index) {
        if (index.equals(COUNTRY)) {
            return "country";
        }
        if (index.equals(PROVINCE)) {
            return "province";
        }
        if (index.equals(CITY)) {
            return "city";
        }
        if (index.equals(DISTRICT)) {
            return "district";
        }
        if (index.equals(STREET)) {
            return "street";
        }
        if (index.equals(STREET_NUM)) {
            return "street_num";
        }
        // Callers treat this empty key as "skip". A null index throws before reaching here.
        return "";
    }
}
