// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a marker the map keeps (position, icon, zIndex).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    public final LatLng position;
    public final BitmapDescriptor icon;
    public final int zIndex;

    Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        zIndex = options.zIndex;
    }
}
