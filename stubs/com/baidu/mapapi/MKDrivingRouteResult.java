/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: a result type that
 * MKSearchListener declares. The stand-in's MKSearch never makes one.
 */
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}
