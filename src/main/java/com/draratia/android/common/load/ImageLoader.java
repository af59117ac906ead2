/*
 * Loads bitmaps in the background and keeps them in memory. bindImage first records which key an
 * ImageView now wants, then tries the LRU cache. On a miss it schedules loadImageLocal, with
 * loadImageRemote as the fallback, on a shared pool. The pool result is cached and posted back to
 * the main thread, where it is applied only if the view is still bound to the same key. mBound is
 * touched only on the main thread, so it needs no locking.
 */
package com.draratia.android.common.load;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片到 ImageView: 先查内存缓存, 再由子类从本地、最后从网络加载。
 * 每个 ImageView 记下最后绑定的 key (不占用 View 的 tag, 调用方可自用), 行被复用后旧的结果不会落到新行上。
 *
 * @param <P> 加载参数的类型, 原样交给子类
 */
public abstract class ImageLoader<P> {

    /**
     * Static, so all loader instances share these three threads, and at most three loads run at
     * once across the app.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The capacity is in bytes because sizeOf returns getByteCount; with a 256 MB heap the limit
     * is 32 MB. The min with Integer.MAX_VALUE keeps the int cast from overflowing.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    // ImageView -> 最后绑定的 key, 只在主线程读写
    private final Map<ImageView, String> mBound = new WeakHashMap<ImageView, String>();

    /** 内存缓存中的图, 没有返回 null */
    public Bitmap getCachedImage(String key) {
        return mCache.get(key);
    }

    /** 解除绑定, 之前未完成的加载不再落到这个 ImageView 上 */
    public void unbind(ImageView image) {
        mBound.remove(image);
    }

    protected abstract Bitmap loadImageLocal(String key, String url, P param);

    protected abstract Bitmap loadImageRemote(String key, String url, P param);

    /**
     * @param loadingRes 加载中显示的图, 0 为不显示
     * @param failedRes  加载失败显示的图, 0 为不显示
     */
    public void bindImage(final String key, final String url, final P param, final ImageView image,
            final int loadingRes, final int failedRes) {
        // The key is recorded before the cache lookup, so a slower, older load for a different key
        // finds a mismatch and is dropped.
        mBound.put(image, key);
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            image.setImageBitmap(cached);
            return;
        }
        if (loadingRes != 0) {
            image.setImageResource(loadingRes);
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadImageLocal(key, url, param);
                if (bitmap == null) {
                    bitmap = loadImageRemote(key, url, param);
                }
                if (bitmap != null) {
                    // The bitmap is cached even if the view has since been rebound, so a later
                    // bind for this key hits memory.
                    mCache.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After unbind, get returns null and equals fails. After a rebind to
                        // another key it also fails, so stale results never reach the view.
                        if (!key.equals(mBound.get(image))) {
                            return;
                        }
                        if (result != null) {
                            image.setImageBitmap(result);
                        } else if (failedRes != 0) {
                            image.setImageResource(failedRes);
                        }
                    }
                });
            }
        });
    }
}
