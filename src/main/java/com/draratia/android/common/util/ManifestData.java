/*
 * Reads a string meta-data value declared on the application element of the manifest.
 */
package com.draratia.android.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestData {

    /** 读取 AndroidManifest 中 application 的 meta-data, 没有时返回 null */
    public static String getString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the app declares no meta-data at all. getString returns null
            // for a missing key or a non-string value.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
