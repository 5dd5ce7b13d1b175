// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): how "my location" is shown.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public final LocationMode mode;
    public final boolean enableDirection;
    public final BitmapDescriptor marker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor marker) {
        this.mode = mode;
        this.enableDirection = enableDirection;
        this.marker = marker;
    }

    public enum LocationMode { NORMAL }
}
