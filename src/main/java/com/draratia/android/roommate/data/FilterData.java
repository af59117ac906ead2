/*
 * Serializable holder for the list search filter: last locate time, map coordinates, price range,
 * sort, want type, gender, paging offset, location label and distance. Apart from accessors it has
 * no logic, except that getCurrentPoint creates a point on first read.
 */
package com.draratia.android.roommate.data;

import com.draratia.android.map.data.MapPoint;

import java.io.Serializable;

public class FilterData implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 上次定位时间
     */
    private long lastLocateDate;
    /**
     * 当前位置坐标
     */
    private MapPoint location = new MapPoint(0.0, 0.0);
    /**
     * 价格下限
     */
    private int priceLower;
    /**
     * 价格上限
     */
    private int priceUpper = 1000;
    /**
     * 排序
     */
    private int sort;
    /**
     * 搜索求租分享类型
     */
    private int wantType;
    /**
     * 性别
     */
    private int gender;
    /**
     * 列表偏移量
     */
    private int offset;
    /**
     * 当前位置
     */
    private MapPoint currentPoint;

    /**
     * 当前位置名称
     */

    private String locationName = "附近";
    /**
     * 距离
     */
    private int distance;

    public long getLastLocateDate() {
        return lastLocateDate;
    }

    public void setLastLocateDate(long lastSearchDate) {
        this.lastLocateDate = lastSearchDate;
    }

    /**
     * The location starts as a MapPoint at 0.0, 0.0 rather than null, but setLocation accepts null
     * and this getter returns it unchanged.
     */
    public MapPoint getLocation() {
        return location;
    }

    public void setLocation(MapPoint location) {
        this.location = location;
    }

    public int getPriceLower() {
        return priceLower;
    }

    /**
     * Nothing here keeps the lower bound at or below the upper one; the defaults give a range of 0
     * to 1000, and callers must order the values themselves.
     */
    public void setPriceLower(int rentalLower) {
        this.priceLower = rentalLower;
    }

    public int getPriceUpper() {
        return priceUpper;
    }

    public void setPriceUpper(int rentalUpper) {
        this.priceUpper = rentalUpper;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getWantType() {
        return wantType;
    }

    public void setWantType(int wantType) {
        this.wantType = wantType;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * The offset starts at 0 and nothing here advances it, so paging code must set it.
     */
    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Creates an empty MapPoint on first read when none is set, so callers never get null here,
     * even after setCurrentPoint(null).
     */
    public MapPoint getCurrentPoint() {
        if (currentPoint == null) currentPoint = new MapPoint();
        return currentPoint;
    }

    public void setCurrentPoint(MapPoint currentPoint) {
        this.currentPoint = currentPoint;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }


}
