package com.draratia.android.roommate.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.draratia.android.common.util.DigestUtils;
import com.draratia.android.roommate.RoomMate;

/**
 * 按 URL 异步下载图片到 ImageView。加载中和失败时显示构造时给的默认图。
 * 内存缓存、本地缓存 (list 目录) 和防错位都由 ImageDaoImpl 完成: 每个 ImageView 只接收最后一次
 * download 的结果, 行被复用后旧图不会落到新行上。
 */
public class ImageDownloader {

    /** 加载方式, 只有 CORRECT: 异步加载, 结果只落到仍绑定该 URL 的 ImageView 上 */
    public enum Mode {
        CORRECT
    }

    private final Bitmap mDefaultBitmap;

    /** @param defaultBitmap 默认图, 可为 null (不换图) */
    public ImageDownloader(Bitmap defaultBitmap) {
        mDefaultBitmap = defaultBitmap;
    }

    /** CORRECT 是唯一的方式, 也是 download 一直用的方式 */
    public void setMode(Mode mode) {
    }

    public void download(String url, ImageView imageView) {
        ImageDaoImpl dao = ImageDaoImpl.getImageDao();
        if (mDefaultBitmap != null) {
            imageView.setImageBitmap(mDefaultBitmap);
        }
        if (TextUtils.isEmpty(url)) {
            // 没有图: 之前未完成的加载也不再落到这里
            dao.unbind(imageView);
            return;
        }
        String param = ImageDaoImpl.LIST_CACHE_DIR + ";" + RoomMate.getScreenWidth() + ";"
                + RoomMate.getScreenHeigth();
        dao.bindImage(DigestUtils.md5Hex(url), url, param, imageView, 0, 0);
    }

    /** 已下载过的图 (内存或本地缓存), 没有时返回默认图 */
    public Bitmap getImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return mDefaultBitmap;
        }
        ImageDaoImpl dao = ImageDaoImpl.getImageDao();
        String key = DigestUtils.md5Hex(url);
        Bitmap bitmap = dao.getCachedImage(key);
        if (bitmap == null) {
            bitmap = dao.getImage(ImageDaoImpl.LIST_CACHE_DIR, key);
        }
        return bitmap != null ? bitmap : mDefaultBitmap;
    }
}
