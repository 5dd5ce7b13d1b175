// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map): renders nothing; keeps the markers the app adds
// (public field "markers", for tests to read). Map status, my-location data and controls are accepted and dropped.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();

    public void setMapStatus(MapStatusUpdate update) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = new Marker();
        markers.add(marker);
        return marker;
    }
}
