/*
 * Static helpers around SharedPreferences, all opened with MODE_PRIVATE. Long and String values go
 * to the FIRST_PREFERENCE file and booleans go to "record_first". Each setter writes one key and
 * commits it at once. Each getter returns the supplied default when the key is absent.
 */
package com.draratia.android.roommate.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StableKeeper {

    /**
     * Public and not final, so assigning a new value changes the file used by every later long and
     * String call and by clear().
     */
    public static String FIRST_PREFERENCE = "roommate_first";

    public static void setSharedPre(Context context, String name, long value) {
        SharedPreferences share = context.getSharedPreferences(FIRST_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putLong(name, value);
        // commit() writes synchronously and blocks the calling thread until the value is stored.
        editor.commit();
    }

    public static long getSharedPre(Context context, String name, long defaultValue) {
        SharedPreferences share = context.getSharedPreferences(FIRST_PREFERENCE, Context.MODE_PRIVATE);
        return share.getLong(name, defaultValue);
    }

    public static void setSharedPre(Context context, String name, boolean value) {
        // Booleans live in a separate file, so clear() leaves them, and the same name can hold a
        // boolean here and a long or String in FIRST_PREFERENCE.
        SharedPreferences share = context.getSharedPreferences("record_first", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public static boolean getSharedPre(Context context, String name, boolean defaultValue) {
        SharedPreferences share = context.getSharedPreferences("record_first", Context.MODE_PRIVATE);
        return share.getBoolean(name, defaultValue);
    }

    public static String getSharedPre(Context context, String name) {
        // A missing key yields null.
        return getSharedPre(context, name, null);
    }

    public static String getSharedPre(Context context, String name, String defaultValue) {
        // A null context returns null rather than defaultValue. The long and boolean methods have
        // no such check and throw instead.
        if (context == null) {
            return null;
        }
        SharedPreferences share = context.getSharedPreferences(FIRST_PREFERENCE, Context.MODE_PRIVATE);
        return share.getString(name, defaultValue);
    }

    public static void setSharedPre(Context context, String name, String value) {
        // A null context drops the write silently.
        if (context == null) {
            return;
        }
        SharedPreferences share = context.getSharedPreferences(FIRST_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(name, value);
        editor.commit();
    }

    /**
     * Removes every key in FIRST_PREFERENCE in one commit. Boolean keys in "record_first" are
     * kept.
     */
    public static void clear(Context context) {
        SharedPreferences share = context.getSharedPreferences(FIRST_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.clear();
        editor.commit();
    }
}
