/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: one suggested place,
 * its name and city. Only the members the app calls.
 */
package com.baidu.mapapi;

public class MKSuggestionInfo {
    public String key;
    public String city;
}
