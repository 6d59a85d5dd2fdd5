// Stand-in (stubs/android) for an outside SDK that can't be had here; the class comment says which part.
package com.baidu.location;

/*
 * Stand-in for the fix of the outside location SDK, which can't be had (a device and its
 * provider's cloud). LocationClient fills it from the device's last known location and, when
 * there is one, the address the device's Geocoder gives.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    /** 地址 */
    public static class Address {
        public final String address;

        Address(String address) {
            this.address = address;
        }
    }

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final Address address;
    private String province, city, district, street;

    BDLocation(int locType, double latitude, double longitude, android.location.Address addr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = new Address(addr == null ? null : addr.getAddressLine(0));
        if (addr != null) {
            province = addr.getAdminArea();
            city = addr.getLocality();
            district = addr.getSubLocality();
            street = addr.getThoroughfare();
        }
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Address getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
