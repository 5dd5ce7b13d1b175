// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a marker the map keeps.
package com.baidu.mapapi.map;

public class Marker {
}
