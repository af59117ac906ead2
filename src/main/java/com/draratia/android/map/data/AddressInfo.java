/*
 * Holds plain address parts from reverse geocoding.
 */
package com.draratia.android.map.data;

/** 一个位置的地址, 查不到的部分为 null */
public class AddressInfo {
    public String city; // 城市
    public String district; // 区县
    public String street; // 街道
    public String streetNum; // 门牌号
    public String address; // 完整地址
}
