package com.draratia.android.roommate.utils;

import android.graphics.Bitmap;

import com.draratia.android.common.util.BitmapUtils;
import com.draratia.android.common.util.NetworkUtils;
import com.draratia.android.roommate.RoomMate;

/** 下载大图, 存进本地缓存 */
public class DownLoadUtil {

    /**
     * 下载 url 的图片, 原始数据存为缓存目录 dir 下的 key, 返回按屏幕大小解码的图; 失败返回 null。
     * 会访问网络, 不要在主线程调用。
     */
    public static Bitmap getFile(String url, String dir, String key) {
        byte[] data = NetworkUtils.downLoadImage(url);
        Bitmap bitmap = BitmapUtils.decodeBitmap(data, RoomMate.getScreenWidth(), RoomMate.getScreenHeigth());
        if (bitmap != null) {
            ImageDaoImpl.getImageDao().saveImage(data, dir, key);
        }
        return bitmap;
    }
}
