// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): how "my location" is shown (the stand-in shows nothing).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor marker) {
    }

    public enum LocationMode { NORMAL }
}
