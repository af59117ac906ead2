/*
 * Gets a single location fix and delivers it once on the main thread. start returns a provider's
 * last known fix if there is one. Otherwise it registers for updates on every enabled provider and
 * arms a timeout. finish is the only exit: it is guarded by mDone, cancels the timeout,
 * unregisters, and calls the listener with the Location, or with null on timeout. Call start only
 * once per instance.
 */
package com.draratia.android.map.tool;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;

import java.util.List;

/**
 * 定位一次: 设备已有位置则直接用, 否则等第一个定位结果; timeout 毫秒内没有则以 null 回调.
 * 回调在主线程, 只有一次.
 */
public class LocationManager {
    private final BMapManager mManager;
    private final LocationListener mListener;
    private final long mTimeout;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private android.location.LocationManager mDevice;
    /**
     * Read and written only on the main thread, because all three paths post there. This makes the
     * single callback hold without locking.
     */
    private boolean mDone = false;

    private final android.location.LocationListener mDeviceListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            finish(location);
        }
    };

    private final Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            finish(null);
        }
    };

    public LocationManager(BMapManager manager, LocationListener listener, long timeout) {
        mManager = manager;
        mListener = listener;
        mTimeout = timeout;
    }

    public void start() {
        mDevice = (android.location.LocationManager) mManager.getContext().getSystemService(
                Context.LOCATION_SERVICE);
        List<String> providers = mDevice.getProviders(true);
        for (String provider : providers) {
            // The first enabled provider with a cached fix wins, with no check of its age. The
            // result is posted, so the callback always comes after start returns.
            final Location last = mDevice.getLastKnownLocation(provider);
            if (last != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(last);
                    }
                });
                // Returning here means no updates are registered and no timeout is armed.
                return;
            }
        }
        for (String provider : providers) {
            // With zero minimum time and distance, the first fix from any provider ends the wait.
            // Delivery is on the main looper.
            mDevice.requestLocationUpdates(provider, 0, 0, mDeviceListener, Looper.getMainLooper());
        }
        // Armed only on the registration path. A fix that arrives first removes it in finish.
        mHandler.postDelayed(mTimeoutTask, mTimeout);
    }

    private void finish(Location location) {
        if (mDone) {
            return;
        }
        mDone = true;
        mHandler.removeCallbacks(mTimeoutTask);
        // Unregistering here means later fixes from other providers are not delivered to the
        // listener.
        mDevice.removeUpdates(mDeviceListener);
        mListener.onLocationChanged(location);
    }
}
