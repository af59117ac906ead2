/*
 * Caches one integer version in a static field and persists it in a private SharedPreferences
 * file, so reads after the first skip disk access; savePcdzVersion updates both the cache and the
 * stored value.
 */
package com.draratia.android.roommate;

import android.content.Context;
import android.content.SharedPreferences;

public class DBData {

	public static final String ROOMMATE_DB_SETTING = "roommate_db_setting";
	private static final String KEY_PCDZ_VERSION = "roommate_pcdz_version";

	/**
	 * The saved version, read from the preferences on the first getPcdzVersion of a process.
	 */
	private static int mPcdzVersion=0;
	
	public static int getPcdzVersion(Context context){
		// Zero doubles as not-loaded, so a stored 0 is re-read from preferences on every call.
		if (mPcdzVersion == 0) {
			mPcdzVersion = context.getSharedPreferences(ROOMMATE_DB_SETTING, Context.MODE_PRIVATE).getInt(KEY_PCDZ_VERSION, 0);
		}
		return mPcdzVersion;
	}
	
	public static void savePcdzVersion(Context context,int version){
		mPcdzVersion = version;
		SharedPreferences sp = context.getSharedPreferences(ROOMMATE_DB_SETTING, Context.MODE_PRIVATE);
		sp.edit().putInt(KEY_PCDZ_VERSION, version).commit();
	}
}
