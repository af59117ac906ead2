/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: the result of
 * MKSearch.geocode, an address and its point. Only the members the app calls.
 */
package com.baidu.mapapi;

public class MKAddrInfo {
    public String strAddr;
    public GeoPoint geoPt;
}
