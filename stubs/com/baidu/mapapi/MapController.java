/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: moves a MapView's
 * centre and zoom, without animation. Only the members the app calls.
 */
package com.baidu.mapapi;

public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public int setZoom(int zoom) {
        mMapView.mZoom = zoom;
        mMapView.invalidate();
        return zoom;
    }

    public void setCenter(GeoPoint point) {
        mMapView.mCenter = point;
        mMapView.invalidate();
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }
}
