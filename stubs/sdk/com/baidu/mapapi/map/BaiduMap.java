// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map): keeps what the app sets in public fields
// (zoom, centre, my-location data and configuration, markers) for tests to read; renders nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public final List<Marker> markers = new ArrayList<>();
    public final UiSettings uiSettings = new UiSettings();
    public float zoom;
    public LatLng center;
    public boolean myLocationEnabled;
    public MyLocationData myLocationData;
    public MyLocationConfiguration myLocationConfiguration;

    public void setMapStatus(MapStatusUpdate update) {
        if (update.zoom != null) zoom = update.zoom;
        if (update.target != null) center = update.target;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = new Marker((MarkerOptions) options);
        markers.add(marker);
        return marker;
    }
}
