/*
 * Supplies the position the user has moved to on the map.
 */
package com.draratia.android.map;

import com.draratia.android.map.data.MapPoint;

/** 提供用户在地图上挪动后的位置 */
public interface CustomizedLocationProvider {
    MapPoint getShiftLocation();
}
