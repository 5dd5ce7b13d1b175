// Stand-in for the Baidu map SDK (com.baidu.mapapi.model): a coordinate (the stand-in map places nothing by it).
package com.baidu.mapapi.model;

public class LatLng {
    public LatLng(double latitude, double longitude) {
    }
}
