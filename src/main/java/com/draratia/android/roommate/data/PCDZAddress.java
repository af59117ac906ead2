/*
 * Mutable bean for one address-list entry, holding an id, label, name, pinyin, count, a
 * municipality flag and integer coordinates, with only accessors.
 */
package com.draratia.android.roommate.data;

public class PCDZAddress {
    private int mId;
    private String mLabel;
    private String mName;
    private String mPinyin;
    private int mCount;
    private boolean mIsMunicipality;
    private int lon;
    private int lat;
    public int getId() {
        return mId;
    }
    public void setId(int mId) {
        this.mId = mId;
    }
    public String getName() {
        return mName;
    }
    public void setName(String mName) {
        this.mName = mName;
    }
    public String getPinyin() {
        return mPinyin;
    }
    public void setPinyin(String mPinyin) {
        this.mPinyin = mPinyin;
    }
    public int getCount() {
        return mCount;
    }
    public void setCount(int mCount) {
        this.mCount = mCount;
    }
    public String getLabel() {
        return mLabel;
    }
    public void setLabel(String mLabel) {
        this.mLabel = mLabel;
    }
    public boolean isMunicipality() {
        return mIsMunicipality;
    }
    public void setMunicipality(boolean mIsMunicipality) {
        this.mIsMunicipality = mIsMunicipality;
    }
    /**
     * Longitude and latitude are ints, unlike the double coordinates in CityKeeper, so fractional
     * degrees cannot be stored here as they are.
     */
    public int getLongitude() {
        return lon;
    }
    public void setLongitude(int lon) {
        this.lon = lon;
    }
    public int getLatitude() {
        return lat;
    }
    public void setLatitude(int lat) {
        this.lat = lat;
    }
}
