/*
 * Static SharedPreferences helpers that store values under caller-given names. Each call opens its
 * file with MODE_PRIVATE. Setters commit synchronously, and getters fall back to the supplied
 * default when the name is absent.
 */
package com.draratia.android.roommate.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Same layout as StableKeeper, but long and String values go to "draratia_roomate". Booleans
 * share "record_first" with StableKeeper.
 */
public class UserDataKeeper {

    /**
     * commit() returns only after the write is stored, so it blocks the calling thread.
     */
    public static void setSharedPre(Context context, String name, long value) {
        SharedPreferences share = context.getSharedPreferences(
                "draratia_roomate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putLong(name, value);
        editor.commit();
    }

    /**
     * Returns defaultValue when the name is absent. If the name holds a value of another type,
     * SharedPreferences throws a ClassCastException.
     */
    public static long getSharedPre(Context context, String name,
                                    long defaultValue) {
        SharedPreferences share = context.getSharedPreferences(
                "draratia_roomate", Context.MODE_PRIVATE);
        return share.getLong(name, defaultValue);
    }

    /**
     * Shares "record_first" with StableKeeper, so a boolean written here can be read there under
     * the same name, and the other way round.
     */
    public static void setSharedPre(Context context, String name, boolean value) {
        SharedPreferences share = context.getSharedPreferences(
                "record_first", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public static boolean getSharedPre(Context context, String name,
                                       boolean defaultValue) {
        SharedPreferences share = context.getSharedPreferences(
                "record_first", Context.MODE_PRIVATE);
        return share.getBoolean(name, defaultValue);
    }

    public static String getSharedPre(Context context, String name) {
        // A missing name yields null.
        return getSharedPre(context, name, null);
    }

    public static String getSharedPre(Context context, String name,
                                      String defaultValue) {
        // A null context returns null rather than defaultValue. The long and boolean methods have
        // no such check and throw on a null context.
        if (context == null) {
            return null;
        }
        SharedPreferences share = context.getSharedPreferences(
                "draratia_roomate", Context.MODE_PRIVATE);
        return share.getString(name, defaultValue);
    }

    public static void setSharedPre(Context context, String name, String value) {
        // A null context drops the write without any signal to the caller.
        if (context == null) {
            return;
        }
        SharedPreferences share = context.getSharedPreferences(
                "draratia_roomate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(name, value);
        editor.commit();
    }

    public static void clear(Context context) {
        // Only "draratia_roomate" is cleared. Booleans in "record_first" remain.
        SharedPreferences share = context.getSharedPreferences(
                "draratia_roomate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // Every key in the file is removed by one commit.
        editor.clear();
        editor.commit();
    }
}
