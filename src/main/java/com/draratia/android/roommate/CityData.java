/*
 * Keeps the app's shared location and settings state in static fields and persists parts of it in
 * SharedPreferences. Location data lives in three slots: located (type 1), search (type 3) and
 * long press (type 4). Each setter writes only the slot chosen by mCurrentCityType, and each
 * getter copies that slot into the cached fields mCurrentCity, mLocationLat, mLocationLon and
 * mLocationName, which saveLocationData writes out. Callers should therefore set the type before
 * routing reads or writes through it. loadData restores the saved type and search slot first, then
 * the cached location. Small helpers also store a notification flag, contact info and app alert
 * entries.
 */
package com.draratia.android.roommate;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.mapapi.GeoPoint;
import com.draratia.android.map.data.MapPoint;

public class CityData {

	public static final String SP_LOCATION_SETTING = "location_point";
	public static final String KEY_CURRENT_CITY = "current_city";
	private static final String KEY_LOCATION_LAT = "lat";
	private static final String KEY_LOCATION_LON = "lon";
	private static final String KEY_LOCATION_NAME = "name";
	/**
	 * Defaults that loadLocationData parses when no latitude or longitude was saved, so a fresh
	 * install starts with these coordinates.
	 */
	public static final String INIT_LAT = "39.920591";
	public static final String INIT_LON = "116.432791";

	public static final String SP_NOFITY = "notify";
	public static final String KEY_SETTLE = "settle";

	public static final String SP_CONTACTINFO = "sp_contactinfo";
	public static final String KEY_HAS_CONTACTINFO = "has_contactinfo";
	public static final String KEY_CONTACTINFO = "contactinfo";

	public static final String SP_APPALERT = "appalert";
	public static final String KEY_ENTRIES = "entries";
	/**
	 * Joins app alert entries into one stored string. String.split reads it as a regex, but none
	 * of these characters are special, so it splits literally.
	 */
	public static final String ENTRY_SEPARATOR = "#<#";

	public static final String SP_SETTING_LOCATION = "setting_location";

	/**
	 * Stays null until setLocatedCity, or setCurrentCity in located mode, assigns it;
	 * getCurrentCity checks for that null.
	 */
	private static String mLocatedCity = null;// 定位的城市
	/**
	 * Cache filled by getCurrentCity and restored or saved by loadLocationData and
	 * saveLocationData.
	 */
	private static String mCurrentCity = "";// 当前所在城市
	private static String mLocationName = "";// 当前位置名
	private static double mLocationLon = 0.0;// 经度
	private static double mLocationLat = 0.0;// 纬度
	public static final long TIME_OUT = 15 * 1000;// 超时毫秒数
	/**
	 * setMyLocation writes both pairs, but setLocationLat and setLocationLon in located mode
	 * change only myLatitude and myLongitude. After such a call, getMyLocationLat and getLocation
	 * still return the older mMyLocation values.
	 */
	private static double mMyLocationLat = 0.0;// 我的位置纬度
	private static double mMyLocationLon = 0.0;// 我的位置经度
	private static double myLatitude = 0.0; // 我的位置纬度
	private static double myLongitude = 0.0; // 我的位置经度
	private static String myLocationAddress;

	/**
	 * Search slot: storageSettingCity saves it and loadSettingCity restores it.
	 */
	private static String mSearchCity; // 用户手动搜索选择城市
	private static String mSearchAddress;
	private static double mSearchLon = 0.0;// 经度
	private static double mSearchLat = 0.0;// 纬度

	/**
	 * Long-press slot: only the city name is persisted, so its coordinates and address reset to
	 * their defaults after a restart.
	 */
	private static String mLongPressCity; // 长按地图查找选择城市
	private static String mLongPressAddress;
	private static double mLongPressLon = 0.0;// 经度
	private static double mLongPressLat = 0.0;// 纬度

	/**
	 * Read from preferences by loadSettingCity and returned by getSelectedCity.
	 */
	private static String mSelectedCity;

	/**
	 * Volatile so that a flag written on one thread is seen by readers on other threads.
	 */
	private static volatile boolean mAccuracyOverrided = false;
	static long mLocateTm = System.currentTimeMillis();

	private static String fatherZone; // 全局对象之父区域
	private static String childZonne; // 全局对象之子区域

	private static String subDistractName;
	/**
	 * 订阅访问时间
	 */
	private static long mLastSubscriptionAccessTime = -1;

	/**
	 * Public, so it can also be assigned directly without going through setAllMapCenter.
	 */
	public static GeoPoint mAllMapCenter = null;

	public static GeoPoint mNearbyCenter = null; // 附近的中心点

	protected static String mLastRecommendStr = ""; // 最后一条推荐的Str

	// 1，定位城市，3.搜索城市，4.长按地图
	private static int mCurrentCityType = 1;

	// 定位类型
	public static final int CURRENT_CITY_TYPE_LOCATED = 1;
	// 地图上长按类型
	public static final int CURRENT_CITY_TYPE_LONGPRESS = 4;
	// 搜索类型
	public static final int CURRENT_CITY_TYPE_SEARCH = 3;

	private static final String KEY_SEARCH_CITY = "search_city";
	private static final String KEY_SEARCH_ADDRESS = "search_address";
	private static final String KEY_SEARCH_CITY_LAT = "search_city_lat";
	private static final String KEY_SEARCH_CITY_LON = "search_city_lon";
	private static final String KEY_SELECT_CITY = "select_city";
	private static final String KEY_LONGPRESS_CITY = "long_press_city";

	private static final String KEY_CURRENT_CITY_TYPE = "current_city_type";

	public static final String SP_FIRST_START_HELP = "first_start_help_sp";
	public static final String KEY_FIRST_START = "help_search_key";

	/**
	 * 保存我的位置经纬度
	 * 
	 * @param mLat
	 * @param mLon
	 */
	public static void setMyLocation(double mLat, double mLon) {
		// Writes both coordinate pairs so that getMyLocationLat and getLocationLat in located mode
		// return the same fix.
		CityData.mMyLocationLat = mLat;
		CityData.mMyLocationLon = mLon;
		myLatitude = mLat;
		myLongitude = mLon;
	}

	public static double getMyLocationLat() {
		return mMyLocationLat;
	}

	public static double getMyLocationLon() {
		return mMyLocationLon;
	}

	public static void setAccuracyOverrided(boolean b) {
		mAccuracyOverrided = b;

	}

	public static boolean isAccuracyOverrided() {
		return mAccuracyOverrided;
	}

	public static String getLocatedCity() {
		return mLocatedCity;
	}

	public static void setLocatedCity(String name) {

		// The name must not be null, because trim would throw a NullPointerException.
		mLocatedCity = name.trim();
	}

	public static void loadLocationData(Context context) {

		SharedPreferences sp = context.getSharedPreferences(SP_LOCATION_SETTING,
				Context.MODE_PRIVATE);
		mCurrentCity = sp.getString(KEY_CURRENT_CITY, "");
		// If a stored string is not a number, parseDouble throws and the catch keeps the earlier
		// values. A failed latitude also skips the longitude read.
		try {
			mLocationLat = Double.parseDouble(sp.getString(KEY_LOCATION_LAT,
					INIT_LAT));
			mLocationLon = Double.parseDouble(sp.getString(KEY_LOCATION_LON,
					INIT_LON));
		} catch (Exception e) {
		}
		mLocationName = sp.getString(KEY_LOCATION_NAME, "");
	}

	public static void saveLocationData(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_LOCATION_SETTING,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_CURRENT_CITY, mCurrentCity);
		// Doubles are stored as strings by concatenation, e.g. 116.5 becomes "116.5", and
		// loadLocationData parses them back.
		editor.putString(KEY_LOCATION_LAT, mLocationLat + "");
		editor.putString(KEY_LOCATION_LON, mLocationLon + "");
		editor.putString(KEY_LOCATION_NAME, mLocationName);
		// Saves only the cached fields, so call the getters first if the current slot should be
		// what gets persisted.
		editor.commit();
	}

	public static void setCurrentCity(Context context, String cityName) {
		// The name is trimmed and must not be null. Any type other than long press or located
		// falls through to the search slot.
		cityName = cityName.trim();

		switch (getCurrentCityType()) {
		case CURRENT_CITY_TYPE_LONGPRESS: {
			mLongPressCity = cityName;
			break;
		}

		case CURRENT_CITY_TYPE_LOCATED: {
			mLocatedCity = cityName;
			break;
		}

		case CURRENT_CITY_TYPE_SEARCH:
		default: {
			mSearchCity = cityName;
			break;
		}
		}
	}

	/**
	 * Copies the slot of the current type into mCurrentCity, the field saveLocationData persists.
	 * While the located slot is unset, the value restored by loadLocationData is kept.
	 */
	public static String getCurrentCity(Context context) {

		switch (getCurrentCityType()) {
		case CURRENT_CITY_TYPE_LONGPRESS: {
			mCurrentCity = mLongPressCity;
			break;
		}

		case CURRENT_CITY_TYPE_LOCATED: {
			if (mLocatedCity != null) {
				mCurrentCity = mLocatedCity;
			}
			break;
		}

		case CURRENT_CITY_TYPE_SEARCH:
		default: {
			mCurrentCity = mSearchCity;
			break;
		}
		}
		// An empty result falls back to the located city. For example, in search mode with
		// mSearchCity at its loaded default "", this returns mLocatedCity, which may still be
		// null. A null long-press city is returned as null, because only "" triggers the fallback.
		if ("".equals(mCurrentCity)) {
			mCurrentCity = mLocatedCity;
		}
		return mCurrentCity;
	}

	/**
	 * Always uses setMyLocation's pair, whatever the current city type.
	 */
	public static MapPoint getLocation(Context context) {

		MapPoint map = new MapPoint(mMyLocationLat, mMyLocationLon);
		return map;

	}

	public static void setLocationLat(Context context, double lat) {

		switch (getCurrentCityType()) {
		case CURRENT_CITY_TYPE_LONGPRESS: {
			mLongPressLat = lat;
			break;
		}

		case CURRENT_CITY_TYPE_LOCATED: {
			myLatitude = lat;
			break;
		}

		case CURRENT_CITY_TYPE_SEARCH:
		default: {
			mSearchLat = lat;
			break;
		}
		}
	}

	public static double getLocationLat(Context context) {

		switch (getCurrentCityType()) {
		case CURRENT_CITY_TYPE_LONGPRESS: {
			mLocationLat = mLongPressLat;
			break;
		}

		case CURRENT_CITY_TYPE_LOCATED: {
			// 0.0 counts as no fix, so the cached value stays. On a fresh install in located mode
			// this returns the parsed INIT_LAT, 39.920591.
			if (myLatitude != 0.0) {
				mLocationLat = myLatitude;
			}
			break;
		}

		case CURRENT_CITY_TYPE_SEARCH:
		default: {
			mLocationLat = mSearchLat;
			break;
		}
		}
		return mLocationLat;
	}

	public static void setLocationLon(Context context, double lon) {

		switch (getCurrentCityType()) {
		case CURRENT_CITY_TYPE_LONGPRESS: {
			mLongPressLon = lon;
			break;
		}

		case CURRENT_CITY_TYPE_LOCATED: {
			myLongitude = lon;
			break;
		}

		case CURRENT_CITY_TYPE_SEARCH:
		default: {
			mSearchLon = lon;
			break;
		}
		}
	}

	public static double getLocationLon(Context context) {

		switch (getCurrentCityType()) {
		case CURRENT_CITY_TYPE_LONGPRESS: {
			mLocationLon = mLongPressLon;
			break;
		}

		case CURRENT_CITY_TYPE_LOCATED: {
			// Same rule as for latitude: a longitude of 0.0 keeps the cached value, which starts
			// from INIT_LON.
			if (myLongitude != 0.0) {
				mLocationLon = myLongitude;
			}
			break;
		}

		case CURRENT_CITY_TYPE_SEARCH:

		default: {
			mLocationLon = mSearchLon;
			break;
		}
		}
		return mLocationLon;
	}

	public static void setLocationName(Context context, String name) {
		switch (getCurrentCityType()) {
		case CURRENT_CITY_TYPE_LONGPRESS: {
			mLongPressAddress = name;
			break;
		}

		case CURRENT_CITY_TYPE_LOCATED: {
			myLocationAddress = name;
			break;
		}

		case CURRENT_CITY_TYPE_SEARCH:
		default: {
			mSearchAddress = name;
			break;
		}
		}
	}

	public static String getLocationName(Context context) {

		switch (getCurrentCityType()) {
		case CURRENT_CITY_TYPE_LONGPRESS: {
			mLocationName = mLongPressAddress;
			break;
		}

		case CURRENT_CITY_TYPE_LOCATED: {
			// Unlike the coordinates, there is no unset check here, so a null located address
			// replaces the cached name with null.
			mLocationName = myLocationAddress;
			break;
		}

		case CURRENT_CITY_TYPE_SEARCH:
		default: {
			mLocationName = mSearchAddress;
			break;
		}
		}
		return mLocationName;
	}

	/**
	 * 获取订阅访问时间
	 * 
	 * @param context
	 * @return
	 */
	public static long getLastSubscriptionAccessTime(Context context) {
		return mLastSubscriptionAccessTime;
	}

	/**
	 * 保存所有地图的中心点
	 * 
	 * @param center
	 */
	public static final void setAllMapCenter(GeoPoint center) {
		mAllMapCenter = center;
	}

	/**
	 * 获取所有地图的中心点
	 * 
	 * @return
	 */
	public static final GeoPoint getAllMapCenter() {
		return mAllMapCenter;
	}

	public static final void setNearbyCenter(GeoPoint center) {
		mNearbyCenter = center;
	}

	public static final GeoPoint getNearbyCenter() {
		return mNearbyCenter;
	}

	public static void settleNotification(Context context, boolean isSettle) {
		SharedPreferences sp = context.getSharedPreferences(SP_NOFITY,
				Context.MODE_PRIVATE);
		// commit writes synchronously; isNotificationSettled reads the flag back with false as the
		// default.
		sp.edit().putBoolean(KEY_SETTLE, isSettle).commit();
	}

	public static boolean isNotificationSettled(Context context) {
		return context.getSharedPreferences(SP_NOFITY, Context.MODE_PRIVATE)
				.getBoolean(KEY_SETTLE, false);
	}

	public static boolean getHasContactInfo(Context context) {
		return context.getSharedPreferences(SP_CONTACTINFO,
				Context.MODE_PRIVATE).getBoolean(KEY_HAS_CONTACTINFO, false);
	}

	/*
	 * 设置是否存在用户联系方式
	 */
	public static void setHasContactInfo(Context context, boolean statusFlag) {

		SharedPreferences sp = context.getSharedPreferences(SP_CONTACTINFO,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(KEY_HAS_CONTACTINFO, statusFlag).commit();
	}

	/**
	 * Returns null when no contact info has been stored.
	 */
	public static String getContactInfo(Context context) {
		return context.getSharedPreferences(SP_CONTACTINFO,
				Context.MODE_PRIVATE).getString(KEY_CONTACTINFO, null);
	}

	public static void setContactInfo(Context context, String s) {

		SharedPreferences sp = context.getSharedPreferences(SP_CONTACTINFO,
				Context.MODE_PRIVATE);
		sp.edit().putString(KEY_CONTACTINFO, s).commit();
	}

	public static String getAppAlert(Context context) {
		return context.getSharedPreferences(SP_APPALERT, Context.MODE_PRIVATE)
				.getString(KEY_ENTRIES, null);
	}

	public static String[] getAppAlertAsEntries(Context context) {
		String s = getAppAlert(context);
		// Absent or blank storage yields null rather than an empty array. split also drops
		// trailing empty entries.
		if (s == null || s.trim().length() == 0) {
			return null;
		}
		return s.split(ENTRY_SEPARATOR);
	}

	public static void addAppAlert(Context context, String s) {
		SharedPreferences sp = context.getSharedPreferences(SP_APPALERT,
				Context.MODE_PRIVATE);
		String t = sp.getString(KEY_ENTRIES, null);
		// The first entry is stored bare and later ones are appended after the separator, e.g. "a"
		// then "b" gives "a#<#b". An entry that itself contains the separator comes back as two
		// entries.
		if (t == null) {
			sp.edit().putString(KEY_ENTRIES, s).commit();
		} else {
			sp.edit().putString(KEY_ENTRIES, t + ENTRY_SEPARATOR + s).commit();
		}
	}

	public static void saveAppAlert(Context context, String[] entries,
			int position) {
		SharedPreferences sp = context.getSharedPreferences(SP_APPALERT,
				Context.MODE_PRIVATE);
		String s = "";
		// Keeps only the entries from position onward. ["a","b","c"] with position 1 is stored as
		// "b#<#c". A position at or past the end stores "", which getAppAlertAsEntries returns as
		// null.
		for (int i = position; i < entries.length; i++) {
			if (i > position) {
				s += ENTRY_SEPARATOR;
			}
			s += entries[i];
		}
		sp.edit().putString(KEY_ENTRIES, s).commit();
	}

	public static String getLastRecommendStr() {
		return mLastRecommendStr;
	}

	public static void setLastRecommendStr(String str) {
		mLastRecommendStr = str;
	}

	public static void loadData(Context context) {
		// Order matters: loadSettingCity restores the type and search slot, then loadLocationData
		// overwrites mLocationName with its own saved value.
		loadSettingCity(context);
		loadLocationData(context);
	}

	public static void storageSettingCity(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_SETTING_LOCATION,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Persists the routing type and the search slot plus the long-press city. Located-slot
		// data is not written here.
		editor.putInt(KEY_CURRENT_CITY_TYPE, mCurrentCityType);
		editor.putString(KEY_SEARCH_CITY, mSearchCity);
		editor.putString(KEY_SEARCH_ADDRESS, mSearchAddress);
		editor.putString(KEY_SEARCH_CITY_LAT, String.valueOf(mSearchLat));
		editor.putString(KEY_SEARCH_CITY_LON, String.valueOf(mSearchLon));
		editor.putString(KEY_SEARCH_CITY, mSearchCity);
		editor.putString(KEY_LONGPRESS_CITY, mLongPressCity);

		editor.commit();
	}

	public static String getSubDistractName() {
		return subDistractName;
	}

	public static void setSubDistractName(String s) {
		subDistractName = s;
	}

	public static void loadSettingCity(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_SETTING_LOCATION,
				Context.MODE_PRIVATE);
		// A parse failure on a coordinate stops the remaining reads in this block, leaving the
		// search address, selected city and long-press city unchanged.
		try {
			mCurrentCityType = sp.getInt(KEY_CURRENT_CITY_TYPE,
					CURRENT_CITY_TYPE_LOCATED);
			mSearchCity = sp.getString(KEY_SEARCH_CITY, "");
			mSearchLat = Double.parseDouble(sp.getString(KEY_SEARCH_CITY_LAT, "0.0"));
			mSearchLon = Double.parseDouble(sp.getString(KEY_SEARCH_CITY_LON, "0.0"));
			mSearchAddress = sp.getString(KEY_SEARCH_ADDRESS, "");
			mSelectedCity = sp.getString(KEY_SELECT_CITY, "");
			mLongPressCity = sp.getString(KEY_LONGPRESS_CITY, "");

		} catch (Exception e) {
		}
		// Outside the try, so the name is read even when an earlier read threw.
		mLocationName = sp.getString(KEY_LOCATION_NAME, "");
	}

	public static String getSelectedCity() {
		return mSelectedCity;

	}

	/**
	 * 1，定位城市，3.搜索城市，4.长按地图
	 * 
	 * @return
	 */
	public static int getCurrentCityType() {

		return mCurrentCityType;
	}

	public static void setCurrentCityType(int currentCityType) {
		// Any int is accepted. Values other than 1 and 4 route all slot accessors to the search
		// slot.
		if (mCurrentCityType != currentCityType) {
			mCurrentCityType = currentCityType;
		}
	}

	public static String getFatherZone() {

		return fatherZone;
	}

	public static void setFatherZone(String fatherZone) {
		CityData.fatherZone = fatherZone;
	}

	public static String getChildZone() {
		return childZonne;
	}

	public static void setChildZonne(String childZonne) {
		CityData.childZonne = childZonne;
	}

}
