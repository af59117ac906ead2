/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: place search.
 * Places come from the engine's android.location.Geocoder, which the host serves; results reach
 * the listener on the main thread. Only the members the app calls.
 */
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKSearch {
    private static final int ERROR_NO_RESULT = 100; // 没有结果或地址服务出错
    private static final int MAX_SUGGESTIONS = 10;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BMapManager mManager;
    private MKSearchListener mListener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        mManager = manager;
        mListener = listener;
        return true;
    }

    /** Point of an address in a city, to onGetAddrResult. */
    public int geocode(String address, String city) {
        String query = city == null ? address : city + " " + address;
        mManager.getGeocoder().getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                MKAddrInfo info = null;
                if (!addresses.isEmpty()) {
                    Address a = addresses.get(0);
                    info = new MKAddrInfo();
                    info.strAddr = a.getAddressLine(0) != null ? a.getAddressLine(0) : a.getFeatureName();
                    info.geoPt = new GeoPoint((int) (a.getLatitude() * 1e6), (int) (a.getLongitude() * 1e6));
                }
                postAddr(info);
            }

            @Override
            public void onError(String message) {
                postAddr(null);
            }
        });
        return 0;
    }

    /** Places whose names match key, to onGetSuggestionResult. */
    public int suggestionSearch(String key) {
        mManager.getGeocoder().getFromLocationName(key, MAX_SUGGESTIONS, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                List<MKSuggestionInfo> list = new ArrayList<MKSuggestionInfo>();
                for (Address a : addresses) {
                    MKSuggestionInfo info = new MKSuggestionInfo();
                    info.key = a.getFeatureName() != null ? a.getFeatureName() : a.getAddressLine(0);
                    info.city = a.getLocality();
                    list.add(info);
                }
                postSuggestions(list.isEmpty() ? null : new MKSuggestionResult(list));
            }

            @Override
            public void onError(String message) {
                postSuggestions(null);
            }
        });
        return 0;
    }

    private void postAddr(final MKAddrInfo info) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onGetAddrResult(info, info != null ? 0 : ERROR_NO_RESULT);
            }
        });
    }

    private void postSuggestions(final MKSuggestionResult result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onGetSuggestionResult(result, result != null ? 0 : ERROR_NO_RESULT);
            }
        });
    }
}
