// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a marker image, kept as its source (drawable id or view).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    public final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }
}
