/*
 * Reverse geocodes one GeoPoint and reports once on the main thread. start arms a timeout and then
 * asks the geocoder for one address. The geocoder's result or error is posted to the main thread,
 * and the timeout already runs there. finish, guarded by mDone, lets only the first of these reach
 * OnAddressListener, with error code 0 for an address and -1 for null.
 */
package com.draratia.android.map.tool;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.draratia.android.map.OnAddressListener;
import com.draratia.android.map.data.AddressInfo;

import java.util.List;

/**
 * 经纬度转地址: 地址服务给出结果, 或超时, 二者先到者在主线程回调一次.
 */
public class LocationToAddress {
    /**
     * Used both for an empty or failed lookup and for a timeout, so callers cannot tell them
     * apart.
     */
    private static final int ERROR_NO_ADDRESS = -1; // 没有地址或超时

    private final BMapManager mManager;
    private final OnAddressListener mListener;
    private final GeoPoint mPoint;
    private final long mTimeout;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDone = false;

    private final Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            finish(null);
        }
    };

    public LocationToAddress(BMapManager manager, OnAddressListener listener, GeoPoint point, long timeout) {
        mManager = manager;
        mListener = listener;
        mPoint = point;
        mTimeout = timeout;
    }

    public void start() {
        // Armed before the request, so even an immediate geocoder reply finds a timeout to cancel.
        mHandler.postDelayed(mTimeoutTask, mTimeout);
        // Converts microdegrees back to degrees and asks for at most one address.
        mManager.getGeocoder().getFromLocation(mPoint.getLatitudeE6() / 1e6,
                mPoint.getLongitudeE6() / 1e6, 1, new Geocoder.GeocodeListener() {

                    @Override
                    public void onGeocode(List<Address> addresses) {
                        // An empty result is reported as null, which becomes ERROR_NO_ADDRESS.
                        post(addresses.isEmpty() ? null : toAddressInfo(addresses.get(0)));
                    }

                    @Override
                    public void onError(String message) {
                        post(null);
                    }
                });
    }

    private static AddressInfo toAddressInfo(Address a) {
        AddressInfo info = new AddressInfo();
        // 直辖市没有 locality, 以省级名称为城市
        info.city = a.getLocality() != null ? a.getLocality() : a.getAdminArea();
        info.district = a.getSubLocality();
        info.street = a.getThoroughfare();
        info.streetNum = a.getSubThoroughfare();
        info.address = a.getAddressLine(0);
        return info;
    }

    // 地址服务可能在其他线程回调
    private void post(final AddressInfo info) {
        // Moving the result onto the main thread keeps every mDone access on one thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(info);
            }
        });
    }

    private void finish(AddressInfo info) {
        if (mDone) {
            return;
        }
        mDone = true;
        mHandler.removeCallbacks(mTimeoutTask);
        // The error code comes only from whether info is null; a geocoder error message is not
        // passed on.
        mListener.addressObtained(info, info != null ? 0 : ERROR_NO_ADDRESS);
    }
}
