/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: something drawn
 * over a MapView. MapView draws its overlays in list order. Only the members the app calls.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;

public class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Taps are not passed to overlays in the stand-in; subclasses may still call it. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
