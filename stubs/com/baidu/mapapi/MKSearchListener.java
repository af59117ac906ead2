/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: receives MKSearch
 * results on the main thread; error 0 means a result. The stand-in's MKSearch answers only
 * onGetAddrResult and onGetSuggestionResult; the others are the ones the app's listener declares.
 */
package com.baidu.mapapi;

public interface MKSearchListener {
    void onGetAddrResult(MKAddrInfo result, int error);

    void onGetSuggestionResult(MKSuggestionResult result, int error);

    void onGetPoiResult(MKPoiResult result, int type, int error);

    void onGetPoiDetailSearchResult(int type, int error);

    void onGetBusDetailResult(MKBusLineResult result, int error);

    void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

    void onGetTransitRouteResult(MKTransitRouteResult result, int error);

    void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);

    void onGetRGCShareUrlResult(String url, int error);
}
