/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: the overlay that
 * would show the device's position. The stand-in has no location display: it draws nothing.
 * Only the members the app calls.
 */
package com.baidu.mapapi;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

    public MyLocationOverlay(Context context, MapView mapView) {
    }

    public boolean enableMyLocation() {
        return true;
    }

    public void disableMyLocation() {
    }
}
