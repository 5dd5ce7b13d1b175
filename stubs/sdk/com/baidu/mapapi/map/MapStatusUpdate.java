// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a zoom or centre change (the stand-in map has neither).
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
