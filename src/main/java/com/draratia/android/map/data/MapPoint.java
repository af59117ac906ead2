/*
 * Holds a serializable latitude and longitude pair in degrees.
 */
package com.draratia.android.map.data;

import java.io.Serializable;

/** 地图上的一点, 纬度 lat 与经度 lon, 单位为度 */
public class MapPoint implements Serializable {
    /**
     * A fixed id keeps instances serialized by earlier builds readable as long as the fields
     * match.
     */
    private static final long serialVersionUID = 1L;

    public double lat;
    public double lon;

    /**
     * Needed for building empty points. Both fields start at 0.
     */
    public MapPoint() {
    }

    public MapPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
