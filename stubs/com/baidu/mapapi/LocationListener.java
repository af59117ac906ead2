/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: receives a location
 * fix (null when there is none). Only the members the app calls.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
