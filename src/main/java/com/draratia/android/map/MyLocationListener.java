/*
 * Receives the user's position in degrees together with a state code.
 */
package com.draratia.android.map;

/** 我的位置变化 */
public interface MyLocationListener {
    void onLocationChanged(double lat, double lon, int state);
}
