// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): map controls (kept).
package com.baidu.mapapi.map;

public class UiSettings {
    public boolean compassEnabled;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
