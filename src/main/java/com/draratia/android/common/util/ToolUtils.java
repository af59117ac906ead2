/*
 * Helpers to empty a directory tree and to launch an installed app or fall back to a download
 * page.
 */
package com.draratia.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ToolUtils {

    /** 删除目录下的全部文件, 目录本身保留 */
    public static void clearDir(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, so nothing is
        // done.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Subdirectories are emptied first because File.delete fails on a directory that
                // still has entries. The directory itself is then deleted on the next line.
                clearDir(f.getPath());
            }
            f.delete();
        }
    }

    /** 已安装则启动该应用, 否则打开下载地址 */
    public static void runApplication(Context context, String packageName, String downloadUrl) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        }
        // Required when the context is not an Activity, such as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
