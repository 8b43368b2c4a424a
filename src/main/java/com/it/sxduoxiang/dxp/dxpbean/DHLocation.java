/*
 * Immutable value holding a latitude, a longitude and a place name.
 */
package com.it.sxduoxiang.dxp.dxpbean;

/**
 * 导航用的位置：纬度、经度和名称
 */
public class DHLocation {
    private double lat;
    private double lng;
    private String address;

    public DHLocation(double lat, double lng, String address) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getAddress() {
        return address;
    }

    //"纬度,经度"
    public String getStringLatLng() {
        // Uses Java's double-to-string conversion, so lat 34.5 and lng 108.9 give "34.5,108.9".
        return lat + "," + lng;
    }
}
