/*
 * Turns a MapPoint in degrees into the map's microdegree GeoPoint and starts a reverse geocode.
 * The listener receives one result or null after the timeout.
 */
package com.draratia.android.map;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.draratia.android.map.data.MapPoint;
import com.draratia.android.map.tool.LocationToAddress;

/** 查询地图上一点的地址 */
public class AddressFromLocation {
    private final BMapManager mManager;
    private final MapPoint mPoint;
    private final OnAddressListener mListener;

    public AddressFromLocation(BMapManager manager, MapPoint point, OnAddressListener listener) {
        mManager = manager;
        mPoint = point;
        mListener = listener;
    }

    /** timeout 毫秒内没有结果则以 null 回调 */
    public void start(long timeout) {
        // The scale is microdegrees; for example, 39.9 becomes 39900000. The cast truncates toward
        // zero.
        GeoPoint p = new GeoPoint((int) (mPoint.lat * 1e6), (int) (mPoint.lon * 1e6));
        new LocationToAddress(mManager, mListener, p, timeout).start();
    }
}
