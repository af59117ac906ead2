package com.draratia.android.roommate.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComMethod {

    /**
     * Returns "" when the key is missing or maps to JSON null. org.json's getString turns numbers
     * and booleans into text, so 5 comes back as "5".
     */
    public static String jSONgetString(JSONObject jsonObject, String name) {
        String value = "";
        if (!jsonObject.isNull(name)) {
            try {
            	value = jsonObject.getString(name);
            } catch (JSONException e) {
            }
        }
        return value;
    }

    /**
     * Returns 0 when the key is missing, null or not numeric. getLong also parses numeric strings,
     * so "12" gives 12L.
     */
    public static long jSONgetlong(JSONObject jsonObject, String name) {
    	long value = 0;
        if (!jsonObject.isNull(name)) {
            try {
                value = jsonObject.getLong(name);
            } catch (JSONException e) {
            }
        }
        return value;
    }
    
    public static int jSONgetint(JSONObject jsonObject, String name) {
        int value = 0;
        if (!jsonObject.isNull(name)) {
            try {
            	value = jsonObject.getInt(name);
            } catch (JSONException e) {
            }
        }
        return value;
    }
    
    public static double jSONgetdouble(JSONObject jsonObject, String name) {
        double value = 0;
        if (!jsonObject.isNull(name)) {
            try {
            	value = jsonObject.getDouble(name);
            } catch (JSONException e) {
            }
        }
        return value;
    }

    /**
     * Returns false when the key is missing or null, or the value is neither a boolean nor the
     * string "true" or "false".
     */
    public static boolean jSONgetBool(JSONObject jsonObject, String name) {
        boolean value = false;
        if (!jsonObject.isNull(name)) {
            try {
                value = jsonObject.getBoolean(name);
            } catch (JSONException e) {
            }
        }
        return value;
    }

    /**
     * Returns null for a missing key or a value that is not an object, so callers must check for
     * null before use.
     */
    public static JSONObject jSONgetObject(JSONObject jsonObject, String name) {
    	JSONObject value = null;
        if (!jsonObject.isNull(name)) {
            try {
            	value = jsonObject.getJSONObject(name);
            } catch (JSONException e) {
            }
        }
        return value;
    }

    public static JSONArray jSONgetArray(JSONObject jsonObject, String name) {
        JSONArray array = null;
        if (!jsonObject.isNull(name)) {
            try {
                array = jsonObject.getJSONArray(name);
            } catch (JSONException e) {
            }
        }
        return array;
    }

    /**
     * Unlike jSONgetString, this returns null rather than "". An index past the end counts as null
     * in isNull, so it also returns null instead of throwing.
     */
    public static String JSONArraygetString(JSONArray array, int index) {
    	String value = null;
        if (!array.isNull(index)) {
            try {
            	value = array.getString(index);
            } catch (JSONException e) {
            }
        }
        return value;
    }

    public static JSONObject JSONArraygetJSON(JSONArray array, int index) {
    	JSONObject value = null;
        if (!array.isNull(index)) {
            try {
            	value = array.getJSONObject(index);
            } catch (JSONException e) {
            }
        }
        return value;
    }
    
    /**
     * Pairs are put in list order, so a later pair with the same name replaces an earlier one. A
     * null value removes the key instead of storing it.
     */
    public static JSONObject getJsonObject(ArrayList<BasicNameValuePair> list) {
    	JSONObject obj = new JSONObject();
    	int len = list.size();
    	for(int i = 0; i < len; i++) {
    		BasicNameValuePair pair = list.get(i);
    		try {
				obj.put(pair.getName(), pair.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return obj;
    }
    
    public static String getImageFullPath(String name) {
        if (null ==  name) {
            name = null;
        } else if (!name.contains("roommate")) {
            name = "http://" + name;
        }
        return name;
    }
    
    /**
     * Null or empty text shows nothing. time is passed through as the Toast duration.
     */
    public static void showToast(Context context, String str, int time) {
    	if (str == null || str.length() <= 0) {
    		return;
    	} else {
	    	Toast toast = Toast.makeText(context, str, time);
	    	toast.show();
    	}
    }
}
