package com.draratia.android.roommate;

import android.content.Context;
import android.content.SharedPreferences;

public class DBData {

	public static final String ROOMMATE_DB_SETTING = "roommate_db_setting";
	private static final String KEY_PCDZ_VERSION = "roommate_pcdz_version";

	/**
	 * getPcdzVersion returns only this in-memory value, which is 0 in every new process until
	 * savePcdzVersion runs.
	 */
	private static int mPcdzVersion=0;
	
	public static int getPcdzVersion(Context context){
		return mPcdzVersion;
	}
	
	public static void savePcdzVersion(Context context,int version){
		mPcdzVersion = version;
		SharedPreferences sp = context.getSharedPreferences(ROOMMATE_DB_SETTING, Context.MODE_PRIVATE);
		sp.edit().putInt(KEY_PCDZ_VERSION, version).commit();
	}
}
