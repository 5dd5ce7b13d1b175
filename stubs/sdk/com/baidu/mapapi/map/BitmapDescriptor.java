// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a marker image (nothing is drawn, so nothing is kept).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
