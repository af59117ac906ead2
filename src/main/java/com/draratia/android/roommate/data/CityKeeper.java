/*
 * Holds the chosen city and its coordinates, starting from fixed Beijing defaults, and mirrors
 * them to shared preferences through StableKeeper. The constructor calls fresh() to load stored
 * values. Setters change only memory, so callers must call saveCity() to persist a change. The
 * is_changed flag gates loading: while it is not stored as true, fresh() leaves the current values
 * untouched.
 */
package com.draratia.android.roommate.data;

import android.content.Context;
import android.text.TextUtils;

import com.draratia.android.roommate.utils.StableKeeper;

public class CityKeeper {

    public static final double DEFAULT_LAT = 39.920591;
    public static final double DEFAULT_LON = 116.432791;
    public static final String DEFAULT_CITY = "北京";

    private String city = DEFAULT_CITY;
    private double lat = DEFAULT_LAT;
    private double lon = DEFAULT_LON;
    private boolean isChanged = false;
    private Context mContext;

    public CityKeeper(Context context) {
        this.mContext = context;
        fresh();
    }

    public void fresh() {
        isChanged = StableKeeper.getSharedPre(mContext, "is_changed", false);
        if (isChanged) {
            city = StableKeeper.getSharedPre(mContext, "city", DEFAULT_CITY);
            String latString = StableKeeper.getSharedPre(mContext,
                    "baidu_latitude");
            String lonString = StableKeeper.getSharedPre(mContext,
                    "baidu_longitude");
            // An empty stored coordinate becomes 0 rather than the default, and a non-numeric
            // string makes parseDouble throw NumberFormatException.
            lat = TextUtils.isEmpty(latString) ? 0 : Double.parseDouble(latString);
            lon = TextUtils.isEmpty(lonString) ? 0 : Double.parseDouble(lonString);
        }
    }

    /**
     * Writes all four values, including isChanged, so a later fresh() reloads them only if
     * isChanged was true at save time.
     */
    public void saveCity() {
        StableKeeper.setSharedPre(mContext, "city", city);
        StableKeeper.setSharedPre(mContext, "baidu_latitude",
                String.valueOf(lat));
        StableKeeper.setSharedPre(mContext, "baidu_longitude",
                String.valueOf(lon));
        StableKeeper.setSharedPre(mContext, "is_changed", isChanged);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public boolean isChanged() {
        return isChanged;
    }

    public void setChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

}
