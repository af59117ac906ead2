/*
 * Saves the user's listing filter (want type, gender, price bounds, distance) as five ints in a
 * private SharedPreferences file and reads it back into a FilterData. Reads fall back to fixed
 * defaults when nothing has been saved or after clear.
 */
package com.draratia.android.roommate.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratia.android.roommate.data.FilterData;

public class FilterDataPreference {
		
		private static final String PREFERENCES_NAME = "com_draratia_android_roommate_filter";
		
		private static final String WANT_TYPE = "want_type";
		private static final String GENDER= "gender";
		private static final String PRICE_UPPER = "rental_upper";
		private static final String PRICE_LOWER = "rental_lower";
		private static final String DISTANCE = "distance_v2.6";
		
	    /**
	     * All five values go into one editor and are written by a single synchronous commit, whose
	     * boolean result is ignored.
	     */
	    public static void keepAccessToken(Context context, FilterData token) {
	        SharedPreferences pref = context.getSharedPreferences(
	                PREFERENCES_NAME, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = pref.edit();
	        editor.putInt(WANT_TYPE, token.getWantType());
	        editor.putInt(GENDER, token.getGender());
	        editor.putInt(PRICE_UPPER, token.getPriceUpper());
	        editor.putInt(PRICE_LOWER, token.getPriceLower());
	        editor.putInt(DISTANCE, token.getDistance());
	        
	        editor.commit();
	    }
	    
	    /**
	     * Removes every key in this file, so the next readAccessToken returns only the defaults.
	     */
	    public static void clear(Context context) {
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = pref.edit();
	        editor.clear();
	        editor.commit();
	    }
	    
	    /**
	     * Each missing key gets its own default. On a fresh install this gives want type 0, gender
	     * 0, price 0 to 2500 and distance 30000.
	     */
	    public static FilterData readAccessToken(Context context) {
	        FilterData token = new FilterData();
	        SharedPreferences pref = context.getSharedPreferences(
	                PREFERENCES_NAME, Context.MODE_PRIVATE);
	        token.setWantType(pref.getInt(WANT_TYPE, 0));
	        token.setGender(pref.getInt(GENDER, 0));
	        token.setPriceUpper(pref.getInt(PRICE_UPPER, 2500));
	        token.setPriceLower(pref.getInt(PRICE_LOWER, 0));
	        token.setDistance(pref.getInt(DISTANCE, 30000));
	        return token;
	    }
}
