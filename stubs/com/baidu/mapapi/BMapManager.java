/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: the map engine.
 * It has no renderer, location device or geocoder of its own. It keeps the application context
 * (for the host's android.location.LocationManager) and one android.location.Geocoder, from which
 * the stand-in's search and the app's map tools take addresses; the host serves them (under
 * Robolectric, ShadowGeocoder of getGeocoder() sets them). Only the members the app calls.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class BMapManager {
    private final Context mContext;
    private final Geocoder mGeocoder;

    public BMapManager(Context context) {
        mContext = context.getApplicationContext();
        mGeocoder = new Geocoder(mContext);
    }

    /** Nothing to start: the stand-in runs no engine. */
    public boolean start() {
        return true;
    }

    public boolean stop() {
        return true;
    }

    public Context getContext() {
        return mContext;
    }

    public Geocoder getGeocoder() {
        return mGeocoder;
    }
}
