/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: converts between
 * map points and a MapView's pixels. A plain linear projection around the view's centre: at zoom
 * z the world (360 degrees) is 256 x 2^z pixels wide, and a degree of latitude counts the same.
 * Only the members the app calls.
 */
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
    private static final double METERS_PER_DEGREE = 111319.49; // 赤道上一度的长度
    private final MapView mMapView;

    Projection(MapView mapView) {
        mMapView = mapView;
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, mMapView.mZoom) / 360.0;
    }

    public Point toPixels(GeoPoint point, Point out) {
        if (out == null) {
            out = new Point();
        }
        GeoPoint center = mMapView.mCenter;
        double ppd = pixelsPerDegree();
        out.x = (int) Math.round(mMapView.getWidth() / 2.0
                + (point.getLongitudeE6() - center.getLongitudeE6()) / 1e6 * ppd);
        out.y = (int) Math.round(mMapView.getHeight() / 2.0
                - (point.getLatitudeE6() - center.getLatitudeE6()) / 1e6 * ppd);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        GeoPoint center = mMapView.mCenter;
        double ppd = pixelsPerDegree();
        double lonE6 = center.getLongitudeE6() + (x - mMapView.getWidth() / 2.0) / ppd * 1e6;
        double latE6 = center.getLatitudeE6() - (y - mMapView.getHeight() / 2.0) / ppd * 1e6;
        return new GeoPoint((int) Math.round(latE6), (int) Math.round(lonE6));
    }

    public float metersToEquatorPixels(float meters) {
        return (float) (meters / METERS_PER_DEGREE * pixelsPerDegree());
    }
}
