/*
 * Keeps process-wide state in static fields: current location, city and address, the signed-in
 * user's profile, a cache-clearing interval and an icon typeface, beside intent keys and
 * millisecond durations. Setters only assign fields, so values last until the process ends or
 * another setter runs. getUserData fills the shared profile from saved login data on demand, load
 * must run before the typeface is read, and two helpers convert between community and location
 * lists.
 */
package com.draratia.android.roommate;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.draratia.android.roommate.data.CommunityData;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.data.UserBasicInfo;
import com.draratia.android.roommate.sns.LoginBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据
 *
 */
public class Data {
	
    public static boolean ISNEED2CONTINUE = false;

    public static final String INTENT_RENT="want";
	public static final String INTENT_DATA="data";
	public static final String INTENT_DATA_1="data_1";
	public static final String INTENT_DATA_2="data_2";
	public static final String INTENT_INDEX="index";
	public static final int REQUEST_CODE_EDIT=20;
	public static final int REQUEST_CODE_SEARCH_LOCATION=10;
	public static final String INTENT_UID="userid";
	public static final String INTENT_RENT_TYPE="rent_type";
	public static final String INTENT_RENT_ID="rent_id";
	public static final String INTENT_FLAG="flag";
	public static final String INTENT_CACHE_DIR = "cache_dir";
	public static final String TAKEPIC_INTENT_CACHE_DIR = "takepic_cache_dir";
	public static final String INTENT_TITLE="title";
	public static final String INTENT_ICON="icon";
	public static final String INTENT_CITY="city";
	public static final String INTENT_ADDRESS="address";
	public static final String INTENT_ACCOUNT_TYPE="account_type";
	public static final int TIME_OUT=30000;
	
	public static final long MINUTE=60*1000;
	public static final long HOUR=60*60*1000;
	public static final long DAY=24*60*60*1000;
	/**
	 * 30L makes the product long: 30 days is 2,592,000,000 ms, above int's maximum of
	 * 2,147,483,647, so int arithmetic would overflow; DAY, at 86,400,000, still fits in int.
	 */
	public static final long MOUTH=30L*24*60*60*1000;
	
	/**
	 * Coordinates start at 0.0 and the text fields at empty strings; city starts null, which
	 * hasCity treats as no city.
	 */
	private static double lat; 
	private static double lon; 
	private static String loactionAddress="";
	private static String locationName="";
	
	private static String city;
	private static boolean located = false;
	/*
	只需要声明及实例化一个UserBasicInfo实例就可以，在整个系统中使用
	*/
	private static UserBasicInfo mUserInfo=new UserBasicInfo();	

	public static void setUserData(UserBasicInfo info){
	    mUserInfo=info;
	}
	
	/**
	 * 如果没有被赋值且登录态有效,从保存的登录信息加载用户数据
	 */
	public static UserBasicInfo getUserData(){
	    // Loads only when the token is valid and the log type is -1; the shared instance is passed
	    // in and the call's return is not used, so the same object is returned.
	    if(LoginBase.isAccessTokenValid()&&mUserInfo.getLogType()==-1){
	        UserBasicInfo.loadPreferenceToMem(mUserInfo);
	    }
	    return mUserInfo;
	}
	
	public static String getCity() {
		return city;
	}

	public static void setCity(String city) {
		Data.city = city;
	}

	/**
	 * Defaults to one day, 86,400,000 ms.
	 */
	private static long clearCacheTime=DAY;
	
	public static long getClearCacheTime() {
		return clearCacheTime;
	}

	public static void setClearCacheTime(long clearCacheTime) {
		Data.clearCacheTime = clearCacheTime;
	}

	private static Typeface tf;
	
	/**
	 * getCustomedTypeface returns null until this runs; Typeface.createFromAsset throws if the
	 * font asset is missing.
	 */
	public static void load(Context context) {
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/99fang-Icon.ttf");
	}
	
	public static Typeface getCustomedTypeface() {
		return tf;
	}
	
	public static double getLatitude(){
		return lat;
	}
	
	public static void setLatitude(double lat){
		Data.lat=lat;
	}
	
	public static double getLongitude(){
		return lon;
	}
	
	public static void setLongitude(double lon){
		Data.lon=lon;
	}

	public static String getLoactionAddress() {
		return loactionAddress;
	}

	public static void setLoactionAddress(String loactionAddress) {
		Data.loactionAddress = loactionAddress;
	}

	public static boolean hasCity(){
		return !TextUtils.isEmpty(city);
	}

    public static boolean isLocated() {
        return located;
    }

    public static void setLocated(boolean located) {
        Data.located = located;
    }

    public static String getLocationName() {
        return locationName;
    }

    public static void setLocationName(String locationName) {
        Data.locationName = locationName;
    }
    
    /**
     * Adds each LocationData itself, so LocationData is a CommunityData subtype and the result
     * holds the same objects, not copies; null or empty input gives an empty new list.
     */
    public static List<CommunityData> location2Community(List<LocationData> list) {
    	List<CommunityData> mList = new ArrayList<CommunityData>();
		if (list != null && list.size() > 0) {
			for (LocationData l : list) {
				mList.add(l);
			}
		}

		return mList;
	}
    
    
	/**
	 * Wraps each element in a new LocationData built from it; null or empty input gives an empty
	 * new list.
	 */
	public static List<LocationData> community2Location(List<CommunityData> list) {
		List<LocationData> mList = new ArrayList<LocationData>();
		if (list != null && list.size() > 0) {
			for (CommunityData c : list) {
				mList.add(new LocationData(c));
			}
		}
		return mList;
	}
}
