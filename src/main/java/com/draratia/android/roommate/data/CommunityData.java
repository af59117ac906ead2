/*
 * Serializable record of a residential community: name, city, district, address, coordinates and
 * pictures. It is filled only through setters. Every field except city keeps the Java default (0,
 * 0.0 or null) until set, so getters may return null.
 */
package com.draratia.android.roommate.data;

import java.util.List;

/** 小区(楼盘): 名称、所在城市区县、地址与坐标 */
public class CommunityData extends BaseData {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    /** "" until set: places parsed from the server have none, and callers compare it unchecked */
    private String city = "";
    private String district;
    private String address;
    /**
     * Stored as doubles; latitude and longitude both read 0.0 until set.
     */
    private double latitude;
    private double longitude;
    /**
     * The setter stores the caller's list itself, so later changes to that list show here. The
     * list and its elements must be serializable for the whole object to serialize.
     */
    private List<PictureData> pictures;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public List<PictureData> getPictures() {
        return pictures;
    }

    public void setPictures(List<PictureData> pictures) {
        this.pictures = pictures;
    }
}
