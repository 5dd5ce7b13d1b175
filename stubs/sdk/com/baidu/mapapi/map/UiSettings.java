// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): map controls (the stand-in draws none).
package com.baidu.mapapi.map;

public class UiSettings {
    public void setCompassEnabled(boolean enabled) {
    }
}
